/*
 * Callbacks the presenter uses to update the invite screen. Reward loading and invite progress
 * each have their own show and hide pair, the eligibility states enable or disable inviting, and
 * errors arrive as Throwables.
 */
package com.telmerio.vls.app.reward.invite

import mvp.BaseView
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import results.ProcessResult

interface InviteFriendView: BaseView<InviteFriendPresenterContract> {
    fun showEligible()
    fun showReward(reward: Reward, rule: Configuration)
    fun showNoValidSubscription()
    fun hideInviteProgress()
    fun showInviteFriendSuccess(result: ProcessResult)
    fun showLoadRewardFail(error: Throwable)
    fun showOperationInProgress()
    fun showCannotInvite(missingPoints: Int)
    fun showLoading()
    fun showLockedAccount()
    fun hideLoading()
    fun hideInviteInfo()
    fun showError(error: Throwable)
}
