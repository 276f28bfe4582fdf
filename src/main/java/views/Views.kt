package views

import android.view.View
import androidx.core.view.isVisible

fun View.setVisible(visible: Boolean) {
    isVisible = visible
}
