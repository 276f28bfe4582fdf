/*
 * Turns the fine location permission check into a Completable for Rx chains.
 */
package com.telmerio.vls.reactivex

import android.Manifest
import android.content.Context
import com.telmerio.vls.app.permissions.PermissionChecker
import io.reactivex.Completable

/**
 * Completes when the app holds the fine location permission. Without it nothing is requested:
 * [onRefused] runs and the Completable fails with [rationale] as its message.
 */
fun PermissionChecker.grantLocationPermission(context: Context, rationale: String, onRefused: () -> Unit): Completable =
    Completable.defer {
        // defer runs the check at each subscription, not when the Completable is built, so a
        // permission granted later is seen on resubscribe; onRefused runs once per refused
        // subscription, before the error is emitted.
        if (isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Completable.complete()
        } else {
            onRefused()
            Completable.error(SecurityException(rationale))
        }
    }
