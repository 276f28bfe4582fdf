package com.telmerio.cyclocity.vls.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils

/**
 * A bar that shows a load in progress, or the error that ended it.
 */
class LoadingBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val progress = ProgressBar(context)
    private val message = TextView(context)

    init {
        gravity = Gravity.CENTER
        addView(progress)
        addView(message)
    }

    fun show() {
        progress.visibility = VISIBLE
        message.visibility = GONE
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    fun showError(error: Throwable) {
        progress.visibility = GONE
        message.text = AndroidUtils.messageOf(context, error)
        message.visibility = VISIBLE
        visibility = VISIBLE
    }
}
