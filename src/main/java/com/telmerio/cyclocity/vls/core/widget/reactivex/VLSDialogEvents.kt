package com.telmerio.cyclocity.vls.core.widget.reactivex

import android.content.Intent
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import io.reactivex.Single

/**
 * The result of the rider's [action] on the dialog; another action or a close fails with
 * [UserException.Cancelled].
 */
fun VLSDialog.actionClick(action: VLSDialog.Action): Single<Intent> = Single.create { emitter ->
    setOnActionListener { clicked, data ->
        if (clicked == action) emitter.onSuccess(data ?: Intent()) else emitter.tryOnError(UserException.Cancelled())
    }
    setOnDismissListener { emitter.tryOnError(UserException.Cancelled()) }
}
