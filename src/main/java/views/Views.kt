/*
 * Extension helpers that show and hide views.
 */
package views

import android.view.View
import androidx.core.view.isVisible

fun View.setVisible(visible: Boolean) {
    isVisible = visible
}

/**
 * With [animate], a view that appears fades in.
 */
fun View.animateVisibility(visible: Boolean, animate: Boolean) {
    isVisible = visible
    if (visible && animate) {
        // Alpha starts at 0, so the fade runs from transparent; hiding is never animated.
        alpha = 0f
        animate().alpha(1f)
    }
}
