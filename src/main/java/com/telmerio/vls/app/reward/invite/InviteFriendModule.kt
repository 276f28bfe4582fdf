/*
 * Binds the invite screen's dependencies in the fragment component. Each use case interface is
 * bound to its implementation, and the two are then bundled into one anonymous UseCases object for
 * the presenter. The presenter contract is bound to InviteFriendPresenter, and the view is bound
 * to the fragment that the helper module supplies by casting.
 */
package com.telmerio.vls.app.reward.invite

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import interactor.InviteFriendUseCaseImpl
import interactor.LoadRewardUseCaseImpl
import usecase.InviteFriendUseCase
import usecase.LoadRewardUseCase

@Module
@InstallIn(FragmentComponent::class)
class InviteFriendModule {
    @Provides
    fun provideUseCases(loadReward: LoadRewardUseCase, inviteFriend: InviteFriendUseCase): UseCases {
        return object : UseCases {
            override val inviteFriend: InviteFriendUseCase = inviteFriend
            override val loadReward: LoadRewardUseCase = loadReward
        }
    }

    @Provides
    fun provideLoadRewardUseCase(impl: LoadRewardUseCaseImpl): LoadRewardUseCase {
        return impl
    }

    @Provides
    fun provideInviteFriendUseCase(impl: InviteFriendUseCaseImpl): InviteFriendUseCase {
        return impl
    }

    @Provides
    fun providePresenter(impl: InviteFriendPresenter): InviteFriendPresenterContract {
        return impl
    }

    @Provides
    fun provideView(fragment: InviteFriendFragment): InviteFriendView {
        return fragment
    }
}
