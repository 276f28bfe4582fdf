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

    /**
     * A yes/no question with a do-not-ask box; declared for the map's Bluetooth request, which the
     * map-trip issue writes.
     */
    class Builder(private val context: Context) {
        fun setMessage(message: Int) = this
        fun setPositiveButton(text: Int) = this
        fun setNegativeButton(text: Int) = this
        fun setDoNotAskEnabled(enabled: Boolean) = this
        fun show(): VLSDialog = TODO("map trip")
    }
}
