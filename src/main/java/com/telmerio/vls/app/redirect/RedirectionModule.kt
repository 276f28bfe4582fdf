/*
 * Supplies the redirect screen's view, presenter and use cases to the activity component.
 */
package com.telmerio.vls.app.redirect

import android.app.Activity
import dagger.Module
import dagger.Provides
import deviceusecases.RegisterDevice
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import usecase.Authenticate

@Module
@InstallIn(ActivityComponent::class)
class RedirectionModule {

    @Provides
    fun bindView(activity: Activity): RedirectionView {
        // The cast throws unless the component's activity is a RedirectionActivity.
        return activity as RedirectionActivity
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

    /**
     * A plain holder that passes the two injected use cases through the RedirectionUseCases
     * interface.
     */
    class UseCasesImpl(
        override val authenticate: Authenticate,
        override val registerDevice: RegisterDevice
    ) : RedirectionUseCases
}
