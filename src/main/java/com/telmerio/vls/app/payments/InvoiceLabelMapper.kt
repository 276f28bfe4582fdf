/*
 * Turns invoice domain enums into Android resource ids for display: a sale nature becomes a label
 * string, and a status becomes both a label string and a text colour. Each function is a
 * standalone lookup with no shared state, so callers may use them in any order. Statuses with no
 * meaningful label resolve to the same empty string resource instead of failing.
 */
package com.telmerio.vls.app.payments

import androidx.annotation.ColorRes
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import com.telmerio.cyclocity.vls.domain.model.invoices.Sale
import com.telmerio.cyclocity.vls.domain.model.invoices.Status
import com.telmerio.vls.bruxelles.R

object InvoiceLabelMapper {

    @StringRes
    fun getSaleNatureLabelRes(@Nullable nature: Sale.Nature?): Int {
        // The when is used as a value and has no else branch, so it must cover every Sale.Nature
        // constant plus null. Adding a constant stops compilation until it is mapped here. A null
        // nature yields R.string.empty.
        return when (nature) {
            Sale.Nature.SUBSCRIPTION -> R.string.subscrip
            Sale.Nature.RENEWAL -> R.string.renewal
            Sale.Nature.NEW_BADGE -> R.string.edit_badge
            Sale.Nature.CAUTION -> R.string.caution
            Sale.Nature.REGULARIZATION -> R.string.regularization
            Sale.Nature.CONSUMPTION -> R.string.consumption
            Sale.Nature.CONSUMPTION_REDUCTION -> R.string.consumption_reduction
            Sale.Nature.SUBSCRIPTION_REDUCTION -> R.string.subscription_reduction
            Sale.Nature.RENEWAL_REDUCTION -> R.string.renewal_reduction
            Sale.Nature.SERVICE -> R.string.service
            Sale.Nature.DEBIT_RECOVERY -> R.string.debit_recovery
            Sale.Nature.CREDIT_RECOVERY -> R.string.credit_recovery
            Sale.Nature.REFUND -> R.string.sale_nature_refund
            Sale.Nature.BIKE -> R.string.sale_nature_bike
            Sale.Nature.OPTION -> R.string.sale_nature_option
            Sale.Nature.INSURANCE -> R.string.sale_nature_insurance
            Sale.Nature.EQUIPMENT -> R.string.sale_nature_equipment
            null -> R.string.empty
        }
    }

    @StringRes
    fun getStatusLabelRes(status: Status): Int {
        return when (status) {
            Status.TO_DO -> R.string.todo
            Status.TO_INVOICE -> R.string.to_invoice
            // TO_CONTROL shares R.string.empty with CANCELLED and UNKNOWN, so these three statuses
            // show no label text.
            Status.TO_CONTROL -> R.string.empty
            Status.PAID -> R.string.paid
            Status.PAYBACKED -> R.string.paybacked
            Status.PARTIALLY_PAYBACKED -> R.string.paybacked_partially
            Status.DOING -> R.string.doing
            Status.REJECTED -> R.string.rejected
            Status.CANCELLED, Status.UNKNOWN -> R.string.empty
        }
    }

    @ColorRes
    fun getStatusColorRes(status: Status): Int {
        // The else branch covers TO_DO, TO_INVOICE, TO_CONTROL, DOING, CANCELLED and UNKNOWN. It
        // returns the platform's android.R black, not a colour from the app's own R.
        return when (status) {
            Status.PAID -> R.color.colorControlActivated
            Status.PAYBACKED, Status.PARTIALLY_PAYBACKED -> R.color.colorPrimary
            Status.REJECTED -> R.color.colorError
            else -> android.R.color.black
        }
    }

}
