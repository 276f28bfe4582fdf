/*
 * Screen contract that the preferences presenter fills and updates, with loading and error states.
 */
package prefs

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import config.Contract

/**
 * The profile preferences dialog, as its presenter drives it.
 */
interface PreferencesView {
    /**
     * The reward is nullable, matching the optional reward argument that PreferencesModule
     * provides.
     */
    fun updateView(account: Account, reward: Reward?, contract: Contract)
    fun showErrorPopup(error: Throwable)
    fun onAccountUpdated(account: Account)
    fun onRewardUpdated(reward: Reward)
    fun showLoading()
    fun hideLoading()
}
