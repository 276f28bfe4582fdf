/*
 * Ensures Bluetooth is on, asking the user before launching the system enable request. The outcome
 * of that request reaches the activity's onActivityResult under REQUEST_ENABLE, not onResult, so
 * callers must handle both paths.
 */
package bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.vls.bruxelles.R
import javax.inject.Inject

/**
 * Bluetooth for the bike's lock.
 */
class BluetoothHelper @Inject constructor() {
    /**
     * Tells [onResult] at once that Bluetooth is on; else asks with [message] and, on yes, starts
     * the system's request to turn it on (whose answer comes back to the activity), telling
     * [onResult] false.
     */
    @Suppress("DEPRECATION", "MissingPermission")
    fun requestEnable(activity: Activity, message: String, title: String?, onResult: (Boolean) -> Unit) {
        // A missing BluetoothManager or adapter counts as off, so the dialog is shown.
        val manager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        if (manager?.adapter?.isEnabled == true) return onResult(true)
        VLSDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.permission_dialog_yes)
            .setNegativeButton(R.string.permission_dialog_no)
            .setOnActionListener { action, _ ->
                if (action == VLSDialog.Action.OK) activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE)
                // Runs for any action the dialog reports, so onResult gets false here even after
                // yes.
                onResult(false)
            }
            .show()
    }

    companion object {
        /**
         * The request code the activity must match in onActivityResult to see the user's choice.
         */
        const val REQUEST_ENABLE = 10012
    }
}
