/*
 * Adds one callback to the self-care base contract, through which the subscription statuses and
 * the chosen period reach the presenter.
 */
package app.selfcare.change

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import selfcarebase.SelfCareBasePresenterContract

/**
 * Implemented by the presenter, which loads the offer tied to the given period.
 */
interface SelfCareSubscriptionChangePresenterContract : SelfCareBasePresenterContract {
    fun showSubscriptionStatuses(subscriptionStatus: kotlin.collections.List<SubscriptionStatus>, period: PeriodItem)
}
