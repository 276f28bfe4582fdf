/*
 * BaseSubscriptionChangePresenter calls onSubscriptionSelected for exactly one candidate and
 * showSubscriptions otherwise, between showLoading and hideLoading, or showError on failure.
 */
package subscriptionchange

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem

/**
 * A self-care list of the periods that the rider can pick.
 */
interface SubscriptionChangeView {
    fun showLoading()
    fun hideLoading()
    fun showError(error: Throwable)
    fun showSubscriptions(items: List<PeriodItem>)

    /** The only candidate, picked without asking. */
    fun onSubscriptionSelected(periodItem: PeriodItem)
}
