/*
 * Loads the user's reward points together with the rule configurations, decides what the invite
 * screen shows, and sends invites. Both requests go through the use cases, are observed on the
 * main thread scheduler, and add their subscriptions to one CompositeDisposable. Loading starts on
 * onStart, whether it is called directly or through the ON_START event, and always forces a
 * refresh. Some domain errors on a failed invite get a specific view message, and a changed reward
 * triggers a reload.
 */
package com.telmerio.vls.app.reward.invite

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import usecase.InviteFriendUseCase
import usecase.LoadRewardUseCase
import java.util.UUID
import javax.inject.Inject

class InviteFriendPresenter @Inject constructor(
        val view: InviteFriendView,
        val useCases: UseCases,
        private val accountManager: AccountManager,
        private val schedulers: SchedulerProvider
) : InviteFriendPresenterContract, LifecycleEventObserver {

    override val disposables = CompositeDisposable()

    /**
     * The cast requires the account manager to hold a UUID; a null or any other value makes
     * reading this property throw.
     */
    private val userId: UUID
        get() = accountManager.userId as UUID

    private val userName: String
        get() = accountManager.userName as String

    override fun onStart() {
        loadReward(true)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> Unit
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * doOnSubscribe runs on the calling thread, because observeOn only moves downstream events.
     * doFinally runs after success, error or disposal.
     */
    fun loadReward(forceRefresh: Boolean) {
        LoadRewardUseCase.LoadRewardParams(userId, forceRefresh).run {
            useCases.loadReward.execute(this)
                    .observeOn(schedulers.mainThreadScheduler)
                    .doOnSubscribe { view.showLoading() }
                    .doFinally { view.hideLoading() }
                    .subscribe(
                            { onRewardLoaded(it) },
                            { error -> view.showLoadRewardFail(error) }
                    ).addTo(disposables)
        }
    }

    private fun onRewardLoaded(data: Pair<Reward, List<Configuration>>) {
        val (reward, rules) = data
        // The invite rule is the promo code configuration
        val rule = rules.find { it.name == Configuration.Name.PROMOCODE }
        // A missing or disabled promo code rule hides the invite info and disables the button.
        if (rule != null && rule.isEnabled) {
            view.showReward(reward, rule)
            // Equal points are enough: with 50 points and a rule costing 50 the user is eligible,
            // while with 30 the view is told that 20 points are missing.
            if (reward.points >= rule.points) {
                view.showEligible()
            } else {
                val missingPoints = rule.points - reward.points
                view.showCannotInvite(missingPoints)
            }
        } else {
            view.hideInviteInfo()
        }
    }

    override fun inviteFriend() {
        InviteFriendUseCase.InviteFriendParams(userName, userId).let {
            useCases.inviteFriend.execute(it)
                    .observeOn(schedulers.mainThreadScheduler)
                    .doOnSubscribe { view.showOperationInProgress() }
                    .doFinally { view.hideInviteProgress() }
                    .subscribe(
                            { result -> view.showInviteFriendSuccess(result) },
                            { error -> onInviteFriendFail(error) }
                    ).addTo(disposables)
        }
    }

    private fun onInviteFriendFail(e: Throwable) {
        // A RetrofitApiException is unwrapped to its error so the domain Error checks can match,
        // and only the first matching check runs.
        var raw = if (e is RetrofitApiException) e.error else e
        when (raw) {
            is Error -> {
                when {
                    raw.isLockedAccount() -> view.showLockedAccount()
                    raw.isNoValidSubscription() -> view.showNoValidSubscription()
                    raw.isRewardChanged() -> loadReward(true)
                }
            }
        }
        // The generic error is shown for every failure, including after any specific handling
        // above.
        view.showError(e)
    }
}
