/*
 * Loads the subscription periods for the account manager's user id, pushes them to the view, and
 * remembers whether any non-past battery subscription was among them. Loading starts when the
 * fragment calls onStart; of the lifecycle events, only ON_STOP is acted on. Each load is added to
 * disposables, and its results are observed on the main-thread scheduler.
 */
package com.telmerio.vls.app.subscriptions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import domain.LoadSubscriptions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import javax.inject.Inject

internal class SubscriptionsPresenter @Inject constructor(
    val view: SubscriptionsView,
    val useCases: UseCasesProvider,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider
) : PresenterContract, LifecycleEventObserver {

    override val disposables = CompositeDisposable()
    /**
     * Stays false until a list arrives; a failed load keeps the previous value.
     */
    private var hasBattery: Boolean = false
    override val hasBatterySubscription: Boolean
        get() = hasBattery

    fun setHasBattery(value: Boolean) {
        hasBattery = value
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Only stopping is tied to the lifecycle; loading is started by the fragment calling
            // onStart().
            Lifecycle.Event.ON_STOP -> onStop()
            else -> Unit
        }
    }

    override fun onStart() {
        loadSubscriptions()
    }

    override fun onStop() {
        super.onStop()
    }

    fun loadSubscriptions() {
        val userId = accountManager.userId
        val params = LoadSubscriptions.Params(userId)
        // Every emitted list goes through handleSubscriptionsLoaded; an error reaches only
        // view.showError.
        useCases.getLoadSubscriptions().execute(params)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { showLoadingOnSubscribe(it) }
            .subscribe(
                { handleSubscriptionsLoaded(it) },
                { view.showError(it) }
            )
            .addTo(disposables)
    }

    private fun showLoadingOnSubscribe(d: Disposable) {
        view.showLoading()
    }

    private fun handleSubscriptionsLoaded(items: List<PeriodItem>) {
        // True when any item is a battery subscription that is not past. For example, a current
        // battery period alongside past others gives true, while only past battery periods or an
        // empty list give false. The flag is set before the list is shown, so a later tap reads
        // the new value.
        setHasBattery(items.any { it.subscription.type == Subscription.Type.BATTERY && !it.isPast })
        view.showSubscriptions(items)
        view.hideLoading()
    }

}
