/*
 * Specializes the shared subscription list presenter for the drate van screen. It fixes which
 * statuses, period types and subscription types the presenter works with, and it hands back the
 * view and use cases it was constructed with.
 */
package dratevan

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import javax.inject.Inject
import mvp.AccountManager
import mvp.SchedulerProvider
import subscriptionlist.SubscriptionListPresenter
import subscriptionlist.SubscriptionListUseCases
import subscriptionlist.SubscriptionListView

class DrateVanPresenter @Inject constructor(
        private val view: SubscriptionListView,
        private val useCases: SubscriptionListUseCases,
        schedulers: SchedulerProvider,
        accountManager: AccountManager
) : SubscriptionListPresenter(
        view,
        useCases,
        schedulers,
        accountManager) {

    /**
     * CLOSED is the single status supplied.
     */
    override val subscriptionStatuses: List<SubscriptionStatus.Status> =
        listOf(SubscriptionStatus.Status.CLOSED)
    override val periodTypes: List<SubscriptionPeriod.Type> =
        listOf(SubscriptionPeriod.Type.CURRENT, SubscriptionPeriod.Type.FUTURE)
    /**
     * These getters return the same instances passed to the superclass constructor, so the base
     * class and this subclass share one view and one use-case bundle.
     */
    override val subscriptionUseCases: SubscriptionListUseCases
        get() = useCases
    override val subscriptionView: SubscriptionListView
        get() = view
    override val subscriptionTypes: List<Subscription.Type> =
        listOf(Subscription.Type.LT, Subscription.Type.UB, Subscription.Type.PARK, Subscription.Type.BATTERY)
}
