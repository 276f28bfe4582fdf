package com.telmerio.vls.app.redirect

import dagger.Module
import dagger.Provides
import deviceusecases.RegisterDevice
import authusecases.Authenticate

@Module
class RedirectionModule {

    @Provides
    fun bindView(activity: RedirectionActivity): RedirectionView {
        return activity
    }

    @Provides
    fun bindPresenter(impl: RedirectionPresenter): RedirectionPresenterContract {
        return impl
    }

    @Provides
    fun provideUseCases(
        authenticate: Authenticate,
        registerDevice: RegisterDevice
    ): RedirectionUseCases {
        return UseCasesImpl(authenticate, registerDevice)
    }

    class UseCasesImpl(
        override val authenticate: Authenticate,
        override val registerDevice: RegisterDevice
    ) : RedirectionUseCases
}
