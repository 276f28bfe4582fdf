package com.telmerio.vls.app.reward.invite

import interactor.InviteFriendUseCaseImpl
import interactor.LoadRewardUseCaseImpl
import usecase.InviteFriendUseCase
import usecase.LoadRewardUseCase

/**
 * Each provider binds an implementation to its interface and returns the same instance it
 * receives.
 */
class InviteFriendModule {
    fun provideUseCases(loadReward: LoadRewardUseCase, inviteFriend: InviteFriendUseCase): UseCases {
        return object : UseCases {
            override val inviteFriend: InviteFriendUseCase = inviteFriend
            override val loadReward: LoadRewardUseCase = loadReward
        }
    }

    fun provideLoadRewardUseCase(impl: LoadRewardUseCaseImpl): LoadRewardUseCase {
        return impl
    }

    fun provideInviteFriendUseCase(impl: InviteFriendUseCaseImpl): InviteFriendUseCase {
        return impl
    }

    fun providePresenter(impl: InviteFriendPresenter): InviteFriendPresenterContract {
        return impl
    }

    /**
     * The fragment itself serves as the presenter's view.
     */
    fun provideView(fragment: InviteFriendFragment): InviteFriendView {
        return fragment
    }
}
