/*
 * Declares what the account screen must display: account details, the period, alerts, rewards,
 * subscriptions, progress and refresh states, and the outcomes of loading, unregistering and
 * unsubscribing. It is tied to AccountPresenterContract through BaseView, and AccountModule binds
 * AccountFragment as this view, so the fragment must implement every method.
 */
package account

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import mvp.BaseView

interface AccountFragmentView : BaseView<AccountPresenterContract> {
    fun showEmptyState()
    fun showAccount(account: Account)
    fun showPeriod(period: PeriodItem)
    fun showSubscriptions()

    fun showSubscriptionList()
    fun showAlerts(alerts: List<Alert>)
    fun showUnregisterError(error: Throwable)
    fun showUnsubscribeSuccess()
    fun showRefreshing()
    fun navigateBack()
    fun setRefreshing(enabled: Boolean)
    fun showProgress()
    fun hideProgress()

    fun showLoadingError(error: Throwable)

    fun showReward(reward: Reward)

    fun hideRewards()

    fun showSignOut()
}
