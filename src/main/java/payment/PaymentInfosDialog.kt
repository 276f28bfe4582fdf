package payment

import android.app.Activity
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.domain.model.account.Account

/**
 * Asks to update the account's payment details; declared for the map's alert banner, which the
 * map-trip issue writes.
 */
class PaymentInfosDialog(activity: Activity, val account: Account) : VLSDialog(activity)
