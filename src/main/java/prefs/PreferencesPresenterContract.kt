package prefs

import accountpatch.LoadTripsProvider
import mvp.BasePresenter
import rewardupdate.RewardUpdate

interface PreferencesPresenterContract : BasePresenter {
    fun patchAccount(patchAccount: LoadTripsProvider)
    fun updateReward(updateReward: RewardUpdate)
}
