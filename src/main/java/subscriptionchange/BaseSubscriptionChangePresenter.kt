/*
 * Subclasses fill in types, periods and statuses. loadData fetches the periods for
 * accountManager.userId and keeps those that isCandidate accepts. It then routes the result to the
 * view on the main thread, with showLoading on subscribe, hideLoading at the end, and the
 * subscription added to disposables.
 */
package subscriptionchange

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import domain.LoadSubscriptions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider

/**
 * Lists the account's periods whose subscription type, period type and one of whose subscription's
 * statuses are among [types], [periods] and [statuses]; a single candidate is picked at once.
 */
abstract class BaseSubscriptionChangePresenter(
    open val view: SubscriptionChangeView,
    open val useCases: SubscriptionChangeUseCases,
    private val schedulers: SchedulerProvider,
    private val accountManager: AccountManager
) : SelfCareSubscriptionChangePresenter {

    abstract val types: List<Subscription.Type>
    abstract val periods: List<SubscriptionPeriod.Type>
    abstract val statuses: List<SubscriptionStatus.Status>

    override val disposables = CompositeDisposable()

    override fun loadData() {
        useCases.getLoadSubscriptions().execute(LoadSubscriptions.Params(accountManager.userId))
            .map { items -> items.filter(::isCandidate) }
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoading() }
            .subscribe({ candidates ->
                if (candidates.size == 1) view.onSubscriptionSelected(candidates[0])
                else view.showSubscriptions(candidates)
            }, view::showError)
            .addTo(disposables)
    }

    /**
     * All three tests must pass. A CURRENT period whose subscription type is listed, and whose
     * statuses hold one listed status among unlisted ones, is kept. Null statuses count as empty,
     * and any() on an empty list is false, so such a period is always dropped.
     */
    private fun isCandidate(item: PeriodItem) = item.subscription.type in types && item.type in periods &&
        item.subscription.statuses.orEmpty().any { it.status in statuses }
}
