/*
 * Drives the subscription details screen. On start it shows the period item it was created with,
 * then loads the full details, and later actions reuse the loader's last result. Each load,
 * auto-renewal change and receipt download runs as an Rx stream observed on the main thread. Each
 * stream shows a spinner on subscribe, hides it when it finishes, and is added to one
 * CompositeDisposable so all of them can be disposed together.
 */
package com.telmerio.vls.app.subscriptions.details

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import java.util.UUID
import javax.inject.Inject
import usecases.DownloadReceiptUseCase
import usecases.LoadSubscriptionDetailsUseCase
import usecases.UpdateAutoRenewalUseCase

class SubscriptionPresenter @Inject constructor(
    val view: SubscriptionView,
    var periodItem: PeriodItem,
    val useCases: SubscriptionUseCases,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider
) : SubscriptionActions, LifecycleEventObserver {

    /**
     * Collects every subscription started below so they can be disposed as one.
     */
    override val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Read fresh on each use; the cast throws if accountManager.userId is not a UUID, which fails
     * the action while its params are built, before any stream starts.
     */
    private val userId: UUID
        get() = accountManager.userId as UUID

    /**
     * Only ON_STOP is forwarded; this runs only if the presenter has been registered as an
     * observer of a lifecycle.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }

    override fun onStart() {
        view.showPeriodItem(periodItem)
        loadSubscription()
    }

    /**
     * Reads lastResult rather than the constructor's periodItem, so this and the badge and cancel
     * handlers depend on loadSubscription having produced a result first.
     */
    override fun onPeriodClicked() {
        val subscription = useCases.getLoadSubscriptionDetails().lastResult.periodItem

        view.showPeriodInfo(subscription)
    }

    override fun onBadgeClicked() {
        val subscription = useCases.getLoadSubscriptionDetails().lastResult.periodItem
        val badge = useCases.getLoadSubscriptionDetails().lastResult.badge

        view.showDownloadOptions(subscription, badge)
    }

    override fun onCancelClicked() {
        val subscription = useCases.getLoadSubscriptionDetails().lastResult.periodItem

        view.showCancelDialog(subscription)
    }

    /**
     * Sends the constructor's periodItem, not the latest loaded one; on success the screen is
     * redrawn from the returned item and statuses, and on error a dialog is shown.
     */
    override fun setAutoRenew(enabled: Boolean) {
        useCases.getUpdateAutoRenewal().execute(UpdateAutoRenewalUseCase.Params(userId, periodItem, enabled))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onAutoRenewStarted(it) }
            .doFinally { view.hideLoading() }
            .subscribe(
                { handleAutoRenewUpdated(it) },
                { view.showErrorDialog(it) }
            ).addTo(disposables)
    }

    fun loadSubscription() {
        useCases.getLoadSubscriptionDetails().execute(
            LoadSubscriptionDetailsUseCase.Params(userId, periodItem))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onSubscriptionLoadStarted(it) }
            .doFinally { view.hideDetailsLoading() }
            .subscribe(
                { handleSubscriptionLoaded(it) },
                { view.showLoadSubscriptionError(it) }
            ).addTo(disposables)
    }

    /**
     * The subscription and period ids come from the last loaded details, so this also needs a
     * completed load.
     */
    override fun onDownloadReceiptClicked() {
        val period: SubscriptionPeriod = useCases.getLoadSubscriptionDetails().lastResult.periodItem.period
        useCases.getDownloadReceipt().execute(
            DownloadReceiptUseCase.Params(
                userId,
                period.subscriptionId,
                period.periodId
            ))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onDownloadStarted(it) }
            .doFinally { view.hideLoading() }
            .subscribe(
                { view.showDownloadReceipt(it) },
                { view.showErrorDialog(it) }
            ).addTo(disposables)
    }

    private fun onDownloadStarted(it: Disposable) {
        view.showLoading()
    }

    private fun onSubscriptionLoadStarted(it: Disposable) {
        view.showDetailsLoading()
    }

    /**
     * The badge is optional: when it is null the badge view is left untouched, while the item and
     * statuses are always redrawn.
     */
    private fun handleSubscriptionLoaded(it: LoadSubscriptionDetailsUseCase.Result) {
        view.showPeriodItem(it.periodItem)
        it.badge?.let { badge ->
            view.showBadge(badge, it.periodItem)
        }
        view.showStatuses(it.statuses, it.periodItem)
    }

    private fun onAutoRenewStarted(it: Disposable) {
        view.showLoading()
    }

    private fun handleAutoRenewUpdated(it: UpdateAutoRenewalUseCase.Result) {
        view.showPeriodItem(it.periodItem)
        view.showStatuses(it.statuses, it.periodItem)
    }
}
