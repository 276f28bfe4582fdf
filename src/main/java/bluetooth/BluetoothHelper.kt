package bluetooth

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import javax.inject.Inject

/**
 * Bluetooth for the bike's lock; declared for the map's trip controls, which the map-trip issue
 * writes.
 */
class BluetoothHelper @Inject constructor() {
    /**
     * Tells [onResult] whether Bluetooth is on.
     */
    fun requestEnable(activity: Activity, message: String, title: String?, onResult: (Boolean) -> Unit) {
        val manager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        onResult(manager?.adapter?.isEnabled == true)
    }
}
