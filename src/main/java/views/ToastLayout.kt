/*
 * A text view that shows a message by setting its text and making itself visible, and hides the
 * message again.
 */
package views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A message shown over the map until it is hidden.
 */
class ToastLayout(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun showMessage(message: String) {
        text = message
        setVisible(true)
    }

    fun hideMessage() = setVisible(false)
}
