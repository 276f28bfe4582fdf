/*
 * Shows one alert at a time: display sets the text, makes the view visible and rebinds the click,
 * and hide makes it not visible.
 */
package alerts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import views.setVisible

/**
 * The map's alert banner: the alert's message; a tap tells the listener the alert's page.
 */
class AlertView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Stays null until set; a tap before then reports nothing.
     */
    private var listener: OnChoiceChangedListener? = null

    fun setOnChoiceChangedListener(listener: OnChoiceChangedListener) {
        this.listener = listener
    }

    fun display(alert: Alert) {
        text = alert.message
        setVisible(true)
        // Each display replaces the click handler, so a tap reports the alert shown last; an alert
        // without a page ignores taps.
        setOnClickListener { alert.page?.let { listener?.onChoiceChanged(it, alert.dueMonth) } }
    }

    fun hide() = setVisible(false)
}
