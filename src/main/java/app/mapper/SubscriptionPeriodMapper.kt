package app.mapper

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus

object SubscriptionPeriodMapper {

    fun createPeriodItem(
            model: SubscriptionPeriod,
            subscription: Subscription,
            statuses: List<SubscriptionStatus>,
            offer: Offer,
            type: SubscriptionPeriod.Type): PeriodItem = PeriodItem(model, subscription, statuses, offer, type)

    /**
     * Get period items.
     *
     * Each period of the subscription is paired with the first matching offer;
     * periods without a matching offer are skipped.
     *
     * @param subscription the subscription to map.
     * @param offers the offers to search.
     * @return list of period items
     */
    fun periodItems(
            subscription: Subscription,
            offers: List<Offer>,
            statuses: List<SubscriptionStatus>,
            type: SubscriptionPeriod.Type): List<PeriodItem> {

        // Period order is kept; if several offers share an id, the first one in the list wins.
        return subscription.periods
                .mapNotNull { semester ->
                    offers
                            .firstOrNull { offer ->
                                offer.id == semester.offerId
                            }
                            ?.let { offer ->
                                createPeriodItem(semester, subscription, statuses, offer, type)
                            }
                }
    }

    /**
     * Map all the subscriptions into a list containing all the periods.
     */
    fun allPeriodItems(
            subscriptions: List<Subscription>,
            offers: List<Offer>,
            statuses: List<SubscriptionStatus>,
            type: SubscriptionPeriod.Type): List<PeriodItem> =
            subscriptions.map { periodItems(it, offers, statuses, type) }.flatten()
}
