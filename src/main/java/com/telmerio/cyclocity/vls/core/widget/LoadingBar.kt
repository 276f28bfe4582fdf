/*
 * Stacks a progress bar over a text line, both centered, and switches between them as a list
 * loads: show at the start, then showContent or showError at the end. emptyText is read once from
 * android:text at inflation. Both children start hidden, so nothing appears until one of these
 * calls.
 */
package com.telmerio.cyclocity.vls.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils

/**
 * A list's state: a progress indicator while loading, then the load's error or, for an empty
 * list, the layout's android:text.
 */
class LoadingBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val progress = ProgressBar(context)
    private val message = TextView(context)
    private val emptyText: CharSequence?

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        emptyText = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run {
            getText(0).also { recycle() }
        }
        addView(progress)
        addView(message)
        progress.isVisible = false
        message.isVisible = false
    }

    fun show() {
        message.isVisible = false
        progress.isVisible = true
    }

    /** Hides the progress indicator; an error or empty text shown stays. */
    fun hide() {
        progress.isVisible = false
    }

    fun showError(error: Throwable) = showMessage(AndroidUtils.messageOf(context, error))

    /** Ends the load: an empty list shows the empty text, else nothing shows. */
    fun showContent(empty: Boolean) {
        // With no android:text in the layout, emptyText is null, so an empty list shows a blank
        // but visible message.
        if (empty) showMessage(emptyText) else hide().also { message.isVisible = false }
    }

    private fun showMessage(text: CharSequence?) {
        hide()
        message.text = text
        message.isVisible = true
    }
}
