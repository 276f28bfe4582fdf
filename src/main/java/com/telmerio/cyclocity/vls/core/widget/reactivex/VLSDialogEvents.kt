/*
 * Turns a VLSDialog's listeners into Observables that emit at most one item and then complete or
 * fail.
 */
package com.telmerio.cyclocity.vls.core.widget.reactivex

import android.content.Intent
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import io.reactivex.Observable

/**
 * The result of the rider's [action] on the dialog; another action or a close fails with
 * [UserException.Cancelled].
 */
fun VLSDialog.actionClick(action: VLSDialog.Action): Observable<Intent> = Observable.create { emitter ->
    setOnActionListener { clicked, data ->
        if (clicked != action) emitter.tryOnError(UserException.Cancelled())
        else {
            // RxJava forbids null items, so a missing result becomes an empty Intent.
            emitter.onNext(data ?: Intent())
            emitter.onComplete()
        }
    }
    // tryOnError does nothing once the stream has ended, so a dismiss after the chosen action
    // raises no second error.
    setOnDismissListener { emitter.tryOnError(UserException.Cancelled()) }
}

/**
 * The rider's action on the dialog, with its result.
 */
fun VLSDialog.observeFinish(): Observable<Pair<VLSDialog.Action, Intent>> = Observable.create { emitter ->
    setOnActionListener { clicked, data ->
        emitter.onNext(clicked to (data ?: Intent()))
        emitter.onComplete()
    }
}
