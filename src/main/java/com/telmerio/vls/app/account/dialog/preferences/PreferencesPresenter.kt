/*
 * Holds the current account and reward and turns view requests into use-case calls. Each request
 * moves to the main thread, shows loading on subscribe and replaces the held model on success. On
 * error it shows a popup, and in both cases it redraws through updateView in doFinally.
 * Subscriptions are gathered in disposables and disposed when an ON_STOP event arrives.
 */
package com.telmerio.vls.app.account.dialog.preferences

import android.annotation.SuppressLint
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import config.SignInBehavior
import accountpatch.AccountPatch
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import javax.inject.Inject
import prefs.PreferencesPresenterContract
import prefs.PreferencesUseCases
import prefs.PreferencesView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import rewardupdate.RewardUpdate
import scheduling.SchedulerProvider
import accounts.AccountUseCases
import rewards.RewardUseCases

class PreferencesPresenter @Inject constructor(
    private var account: Account,
    private var reward: Reward?,
    private val behavior: SignInBehavior,
    val view: PreferencesView,
    val useCases: PreferencesUseCases,
    private val schedulers: SchedulerProvider
) : PreferencesPresenterContract, LifecycleEventObserver {

    @SuppressLint("CheckResult")
    override fun patchAccount(patchAccount: AccountPatch) {

        // The id comes from the held account, which is replaced after each successful patch.
        val params = AccountUseCases.PatchAccount(account.id, patchAccount)

        useCases.patchAccount
            .execute(params)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe {
                view.showLoading()
            }
            .doFinally {
                // doFinally runs after the success or error callback, so after a success the
                // redraw already uses the new account, while after an error it puts the switches
                // back to the last known state.
                view.updateView(account, reward, behavior.contract)
            }
            .subscribe({
                account = it
                view.onAccountUpdated(account)
            }, {
                view.showErrorPopup(it)
            })
            .addTo(disposables)
    }

    @SuppressLint("CheckResult")
    override fun updateReward(updateReward: RewardUpdate) {

        val params = RewardUseCases.UpdateReward(account.id, updateReward)

        useCases.updateReward
            .execute(params)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe {
                view.showLoading()
            }
            .doFinally {
                view.updateView(account, reward, behavior.contract)
            }
            .subscribe({
                reward = it
                // The !! cannot fail here, because reward was just given the non-null result.
                view.onRewardUpdated(reward!!)
            }, {
                view.showErrorPopup(it)
            })
            .addTo(disposables)
    }

    override val disposables = CompositeDisposable()

    override fun onViewReady() {
        view.updateView(account, reward, behavior.contract)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Every other lifecycle event is ignored.
            Lifecycle.Event.ON_STOP -> dispose()
            else -> {
            }
        }
    }
}
