/*
 * Injects AccountUseCases and RewardUseCases into one holder, under the names patchAccount and
 * updateReward.
 */
package prefs

import accounts.AccountUseCases
import rewards.RewardUseCases
import javax.inject.Inject

class PreferencesUseCases @Inject constructor(val patchAccount: AccountUseCases, val updateReward: RewardUseCases)
