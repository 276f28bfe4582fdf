/*
 * loadSubscriptionDetails starts a status load for one period, and the results go to the
 * presenter's view.
 */
package selfcarebase

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import mvp.BasePresenter

/**
 * The presenter of a self-care screen about one period.
 */
interface SelfCareBasePresenterContract : BasePresenter {
    fun loadSubscriptionDetails(period: PeriodItem)
}
