package com.telmerio.cyclocity.vls.core.app

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.telmerio.vls.bruxelles.R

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
     * A message with yes and no buttons; with do-not-ask enabled, the result holds "DO_NOT_ASK_KEY".
     */
    class Builder(private val context: Context) {
        private var message = 0
        private var positive = android.R.string.ok
        private var negative = android.R.string.cancel
        private var doNotAsk = false

        fun setMessage(message: Int) = apply { this.message = message }
        fun setPositiveButton(text: Int) = apply { positive = text }
        fun setNegativeButton(text: Int) = apply { negative = text }
        fun setDoNotAskEnabled(enabled: Boolean) = apply { doNotAsk = enabled }

        fun show(): VLSDialog = VLSDialog(context).apply {
            val box = CheckBox(context).apply { setText(R.string.do_not_ask_again) }
            fun result() = Intent().putExtra("DO_NOT_ASK_KEY", box.isChecked)
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { setText(message) })
                if (doNotAsk) addView(box)
                addView(Button(context).apply { setText(positive); setOnClickListener { finish(Action.OK, result()) } })
                addView(Button(context).apply { setText(negative); setOnClickListener { finish(Action.CANCEL, result()) } })
            })
            show()
        }
    }
}
