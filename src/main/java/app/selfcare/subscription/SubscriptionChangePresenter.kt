/*
 * Subscription-change presenter that sets only its filter lists: type LT, period CURRENT and
 * status CLOSED, one value each. All other behaviour comes from BaseSubscriptionChangePresenter.
 */
package app.selfcare.subscription

import subscriptionchange.BaseSubscriptionChangePresenter
import subscriptionchange.SubscriptionChangeUseCases
import subscriptionchange.SubscriptionChangeView
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import javax.inject.Inject
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import scheduling.SchedulerProvider

/**
 * Built by injection. The view and use cases come from SubscriptionChangeModule, and schedulers
 * and accountManager are passed straight to the base class.
 */
class SubscriptionChangePresenter @Inject constructor(
        override val view: SubscriptionChangeView,
        override val useCases: SubscriptionChangeUseCases,
        schedulers: SchedulerProvider,
        accountManager: AccountManager
) : BaseSubscriptionChangePresenter(view, useCases, schedulers, accountManager) {

    override val types: List<Subscription.Type> = listOf(Subscription.Type.LT)

    override val periods: List<SubscriptionPeriod.Type> = listOf(SubscriptionPeriod.Type.CURRENT)

    override val statuses: List<SubscriptionStatus.Status> = listOf(SubscriptionStatus.Status.CLOSED)
}
