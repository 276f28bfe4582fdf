/*
 * Builds its layout in code: a resource message over OK and cancel buttons. Each button closes the
 * dialog through VLSDialog.finish, with Action.OK or Action.CANCEL and no payload.
 */
package payment

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.vls.bruxelles.R

/**
 * Asks to update the account's payment details: OK or cancel.
 */
class PaymentInfosDialog(activity: Activity, val account: Account) : VLSDialog(activity) {
    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { setText(R.string.payment_infos_message) })
            addView(Button(activity).apply { setText(android.R.string.ok); setOnClickListener { finish(Action.OK, null) } })
            // Cancel reports Action.CANCEL through finish instead of just dismissing, so the
            // caller hears both answers the same way.
            addView(Button(activity).apply { setText(android.R.string.cancel); setOnClickListener { finish(Action.CANCEL, null) } })
        })
    }
}
