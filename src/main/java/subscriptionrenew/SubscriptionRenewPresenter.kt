/*
 * Fixes the base filters so that, of the three, only the period type actually narrows the list.
 */
package subscriptionrenew

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import scheduling.SchedulerProvider
import subscriptionchange.BaseSubscriptionChangePresenter
import subscriptionchange.SubscriptionChangeUseCases
import javax.inject.Inject

/**
 * Lists the current periods, whatever their subscription, to renew one.
 */
class SubscriptionRenewPresenter @Inject constructor(
    view: SubscriptionRenewView,
    useCases: SubscriptionChangeUseCases,
    schedulers: SchedulerProvider,
    accountManager: AccountManager
) : BaseSubscriptionChangePresenter(view, useCases, schedulers, accountManager) {

    /**
     * Every type is listed, so this filter keeps every period.
     */
    override val types = Subscription.Type.values().toList()

    override val periods = listOf(SubscriptionPeriod.Type.CURRENT)

    /**
     * Every status is listed, yet the base still drops a period whose subscription has null or no
     * statuses, because any() on an empty list is false.
     */
    override val statuses = SubscriptionStatus.Status.values().toList()
}
