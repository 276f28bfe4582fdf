/*
 * Holds one Selection fixed at construction and hands it out through current(). Selection bundles
 * the offer, subscriber account, dates and optional renewed period, and reads price and cgau
 * straight from the offer.
 */
package offer

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import java.util.Date

/**
 * The offer that the subscribe flow subscribes.
 */
class SelectOffer(private val selection: Selection) {
    /**
     * Returns the Selection passed to the constructor; nothing in the class replaces it.
     */
    fun current() = selection

    /**
     * The offer for [subscriber] from [startDate] to [endDate]; [period] is the one renewed, if any.
     */
    class Selection(
        private val offer: Offer,
        private val subscriber: Account,
        private val startDate: Date,
        private val endDate: Date,
        val period: PeriodItem?
    ) {
        fun offer() = offer
        fun subscriber() = subscriber
        fun startDate() = startDate
        fun endDate() = endDate
        fun price() = offer.price
        fun cgau() = offer.cgau
    }
}
