/*
 * Builds its layout in code: a vertical column with the offer's name and an OK button. The button
 * closes the dialog through VLSDialog.finish with Action.OK and no payload.
 */
package offers

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer

/**
 * Presents the contract's default offer.
 */
class DefaultOfferDialog(activity: Activity, val offer: Offer) : VLSDialog(activity) {
    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = offer.name })
            addView(Button(activity).apply { setText(android.R.string.ok); setOnClickListener { finish(Action.OK, null) } })
        })
    }
}
