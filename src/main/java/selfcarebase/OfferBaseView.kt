/*
 * SelfCareBasePresenter drives it: showLoading on subscribe, then onStatusLoaded with true
 * followed by onSubscriptionStatusChanged on success, or showError on failure, and hideLoading
 * last.
 */
package selfcarebase

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus

/**
 * A self-care screen about one period: it gets the period's statuses once they are loaded.
 */
interface OfferBaseView {
    fun showLoading()
    fun hideLoading()
    fun showError(error: Throwable)
    fun onStatusLoaded(loaded: Boolean, subscriptionStatus: List<SubscriptionStatus>)
    fun onSubscriptionStatusChanged(subscriptionStatus: List<SubscriptionStatus>, period: PeriodItem)
}
