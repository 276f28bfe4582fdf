/*
 * Presenter calls of the preferences dialog, added to BasePresenter's lifecycle: one sends an
 * account patch, the other switches reward use.
 */
package prefs

import accountpatch.AccountPatch
import mvp.BasePresenter
import rewardupdate.RewardUpdate

interface PreferencesPresenterContract : BasePresenter {
    fun patchAccount(patchAccount: AccountPatch)
    fun updateReward(updateReward: RewardUpdate)
}
