/*
 * Builder gathers text and button labels, then show() builds a vertical layout in code and wires
 * each button to finish. finish hands the action and result to the listener and closes the dialog.
 * A dialog made directly, without Builder, reports only the actions that a subclass passes to
 * finish.
 */
package com.telmerio.cyclocity.vls.core.app

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialog
import com.telmerio.vls.bruxelles.R

/**
 * The app's dialog: it reports the rider's action, with its result extras, to one listener.
 */
open class VLSDialog(context: Context) : AppCompatDialog(context) {

    enum class Action { OK, SELECT, CANCEL }

    /**
     * One listener at a time: setting another replaces it, and with none, finish only dismisses.
     */
    private var listener: ((Action, Intent?) -> Unit)? = null

    fun setOnActionListener(listener: (Action, Intent?) -> Unit) {
        this.listener = listener
    }

    /** Fills the content's description (R.id.dialogDescription). */
    fun setDescription(description: String) {
        // findViewById returns null when the content has no view with this id, as in the Builder's
        // layout, and then nothing is set.
        findViewById<TextView>(R.id.dialogDescription)?.text = description
    }

    /** Tells the listener, then closes. */
    protected fun finish(action: Action, data: Intent?) {
        listener?.invoke(action, data)
        dismiss()
    }

    /**
     * A title, a message and an OK button, with a cancel button when one is given; with do-not-ask
     * enabled, the result holds its box as "DO_NOT_ASK_KEY".
     */
    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var positive = android.R.string.ok
        /**
         * 0 means no cancel button, which is checked where the layout is built.
         */
        private var negative = 0
        private var doNotAsk = false
        private var listener: ((Action, Intent?) -> Unit)? = null

        fun setTitle(@StringRes title: Int) = apply { this.title = context.getString(title) }
        fun setMessage(@StringRes message: Int) = apply { this.message = context.getString(message) }
        fun setMessage(message: String) = apply { this.message = message }
        fun setPositiveButton(@StringRes text: Int) = apply { positive = text }
        fun setNegativeButton(@StringRes text: Int) = apply { negative = text }
        fun setDoNotAskEnabled(enabled: Boolean) = apply { doNotAsk = enabled }
        fun setOnActionListener(listener: (Action, Intent?) -> Unit) = apply { this.listener = listener }

        fun show(): VLSDialog = VLSDialog(context).apply {
            this@Builder.listener?.let(::setOnActionListener)
            // The box is made every time but is added, and read, only with do-not-ask.
            val box = CheckBox(context).apply { setText(R.string.do_not_ask_again) }
            // Evaluated at click time, so the extra holds the box's state when the button was
            // pressed; without do-not-ask the listener gets null.
            fun result() = if (doNotAsk) Intent().putExtra("DO_NOT_ASK_KEY", box.isChecked) else null
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                title?.let { addView(TextView(context).apply { text = it }) }
                addView(TextView(context).apply { text = message })
                if (doNotAsk) addView(box)
                addView(Button(context).apply { setText(positive); setOnClickListener { finish(Action.OK, result()) } })
                if (negative != 0) addView(Button(context).apply { setText(negative); setOnClickListener { finish(Action.CANCEL, result()) } })
            })
            // This is the dialog's own show, called inside apply, so the Builder returns a dialog
            // already on screen.
            show()
        }
    }
}
