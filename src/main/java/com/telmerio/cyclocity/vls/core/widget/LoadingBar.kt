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
 * Stands in the place of content that loads: a spinner while it loads, the error's message when it
 * fails, nothing once it is shown.
 */
class LoadingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val progress = ProgressBar(context)
    private val message = TextView(context)

    init {
        gravity = Gravity.CENTER
        addView(progress)
        addView(message)
        hide()
    }

    fun show() {
        isVisible = true
        progress.isVisible = true
        message.isVisible = false
    }

    fun hide() {
        isVisible = false
    }

    fun showError(error: Throwable) {
        isVisible = true
        progress.isVisible = false
        message.isVisible = true
        message.text = AndroidUtils.messageOf(context, error)
    }
}
