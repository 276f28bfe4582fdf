/*
 * Loads the account tab in one zipped request and calls the view's row methods in a fixed order,
 * ending with the sign-out row. It also signs out and performs the one-time unsubscribe that the
 * launching intent asks for. Every subscription observes on the main thread and is added to
 * disposables.
 */
package com.telmerio.vls.app.account

import account.AccountDependencies
import account.AccountFragmentView
import account.AccountPresenterContract
import android.app.Activity
import android.content.Context
import app.intent.isShowUnsubscribePage
import app.intent.navigateTo
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ActivityContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import java.util.UUID
import javax.inject.Inject

/**
 * The account tab's presenter: loads the account, its alerts, its current period and its reward;
 * signs out; unsubscribes from the mails when the tab was opened for that.
 */
class AccountPresenter @Inject constructor(
    @ActivityContext private val context: Context,
    private val view: AccountFragmentView,
    private val dependencies: AccountDependencies,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider
) : AccountPresenterContract {

    override val disposables = CompositeDisposable()

    override fun showLoading() = view.showProgress()

    override fun hideLoading() = view.hideProgress()

    /** Without an account (offline, so sign-in wasn't asked), the empty state. */
    override fun loadContent() {
        // With no user id, nothing is loaded at all.
        val userId = accountManager.userId ?: return view.showEmptyState()
        // Runs as its own subscription beside the load below, not before it.
        unsubscribeIfAsked(userId)
        // A missing period becomes an empty list, so zip still gets a value; a single period
        // becomes a one-item list.
        val period = dependencies.loadSubscription.execute(userId).map { listOf(it) }.toSingle(emptyList())
        val reward = dependencies.getConfigurationsReward.execute(userId)
            .map { (reward, rules) -> if (rules.any { it.isEnabled }) listOf(reward) else emptyList() }
        // zip waits for all three requests. If any one fails, showLoadingError runs and no row is
        // drawn.
        Singles.zip(dependencies.loadData.execute(userId), period, reward)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading(); view.setRefreshing(false) }
            .subscribe({ (data, periods, rewards) ->
                view.showAccount(data.first)
                // data holds the account first and its alerts second.
                view.showAlerts(data.second)
                // showPeriod returns Unit, which is never null, so showSubscriptions runs only
                // when there is no period.
                periods.firstOrNull()?.let(view::showPeriod) ?: view.showSubscriptions()
                rewards.firstOrNull()?.let(view::showReward) ?: view.hideRewards()
                view.showSignOut()
            }, view::showLoadingError)
            .addTo(disposables)
    }

    /** The unsubscribe link opened the tab: the account leaves the mails, once. */
    private fun unsubscribeIfAsked(userId: UUID) {
        // The injected context must be an Activity; otherwise the cast throws.
        val intent = (context as Activity).intent
        if (!intent.isShowUnsubscribePage()) return
        // Removing the extra stops a later reload of this activity from unsubscribing again.
        intent.removeExtra("EXTRA_SHOW_UNSUBSCRIBE_PAGE")
        dependencies.unsubscribeAccountUseCase.execute(userId)
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe({ view.showUnsubscribeSuccess() }, view::showLoadingError)
            .addTo(disposables)
    }

    override fun signOut(deviceId: UUID) {
        dependencies.unregisterDevice.execute(deviceId)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading() }
            .subscribe({
                // The session is cleared only after the device is unregistered. If that fails, the
                // user stays signed in and sees the error dialog.
                accountManager.clearSession()
                view.navigateBack()
            }, view::showUnregisterError)
            .addTo(disposables)
    }

    /** No offers screen in the tree: the home on its offers tab. */
    override fun showOffers() = context.navigateTo(R.id.nav_offers)
}
