/*
 * Builds an alert with the app's name as title, a location-permission message and an OK button;
 * callers still have to show it.
 */
package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.telmerio.vls.bruxelles.R

/**
 * Tells the rider that the app may not read the device's location.
 */
class LocationPermissionDialog(context: Context) : AlertDialog.Builder(context) {
    init {
        setTitle(R.string.app_name)
        setMessage(R.string.permission_location_open_park)
        // A null listener means OK only closes the dialog.
        setPositiveButton(android.R.string.ok, null)
    }
}
