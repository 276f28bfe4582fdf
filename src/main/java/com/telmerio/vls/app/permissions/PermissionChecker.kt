/*
 * Wraps the AndroidX permission calls. isGranted only reads the current grant, while
 * checkPermissions also starts the system request when the permission is missing.
 */
package com.telmerio.vls.app.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import javax.inject.Inject

/**
 * Checks the runtime permissions that the screens ask for.
 */
class PermissionChecker @Inject constructor() {
    fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * [result] gets true when [permission] is null (nothing to ask) or granted; else the permission
     * is asked for and [result] gets false.
     */
    fun checkPermissions(activity: Activity, permission: String?, result: (Boolean) -> Unit) {
        if (permission == null || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            result(true)
        } else {
            // Request code 0 identifies this request in the activity's onRequestPermissionsResult.
            // The callback below gets false at once, without waiting for the rider's answer, so
            // the caller must react to that answer elsewhere.
            ActivityCompat.requestPermissions(activity, arrayOf(permission), 0)
            result(false)
        }
    }
}
