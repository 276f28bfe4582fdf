package com.telmerio.cyclocity.vls.core.app

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatDialog

/**
 * The app's dialog: it reports the rider's action, with its result extras, to one listener.
 */
open class VLSDialog(context: Context) : AppCompatDialog(context) {

    enum class Action { OK, SELECT, CANCEL }

    private var listener: ((Action, Intent?) -> Unit)? = null

    fun setOnActionListener(listener: (Action, Intent?) -> Unit) {
        this.listener = listener
    }

    /** Tells the listener, then closes. */
    protected fun finish(action: Action, data: Intent?) {
        listener?.invoke(action, data)
        dismiss()
    }
}
