/*
 * Groups the two use cases the presenter needs into one injectable dependency.
 */
package com.telmerio.vls.app.reward.invite

import usecase.InviteFriendUseCase
import usecase.LoadRewardUseCase

interface UseCases {
    val inviteFriend: InviteFriendUseCase
    val loadReward: LoadRewardUseCase
}
