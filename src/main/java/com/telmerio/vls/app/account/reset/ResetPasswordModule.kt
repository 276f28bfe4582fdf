/*
 * Supplies the reset screen's presenter, view and use-case bundle in the activity component. The
 * view is the hosting activity itself, cast to ResetPasswordActivity. The bundle wraps the three
 * use cases that ResetPasswordBindings binds to their interfaces.
 */
package com.telmerio.vls.app.account.reset

import android.app.Activity
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import selfcare.SendSelfCareUseCase
import usecase.ResetPasswordUseCase
import usecase.UpdateUserUseCase

@Module
@InstallIn(ActivityComponent::class)
class ResetPasswordModule {

    @Provides
    fun bindPresenter(impl: ResetPasswordPresenter): ResetPasswordPresenterContract = impl

    /**
     * The cast throws ClassCastException if this binding is requested while the component's
     * activity is any other type.
     */
    @Provides
    fun provideView(activity: Activity): ResetPasswordView = activity as ResetPasswordActivity

    @Provides
    fun provideUseCases(
        resetPassword: ResetPasswordUseCase,
        updateUser: UpdateUserUseCase,
        sendSelfCareUseCase: SendSelfCareUseCase
    ): ResetPasswordUseCases {
        return ResetPasswordUseCasesImpl(resetPassword, updateUser, sendSelfCareUseCase)
    }

    /**
     * Hands back the same injected instances on every call, so each getter always yields the
     * object passed to the constructor.
     */
    private class ResetPasswordUseCasesImpl(
        private val resetPassword: ResetPasswordUseCase,
        private val updateUser: UpdateUserUseCase,
        private val sendSelfCareUseCase: SendSelfCareUseCase
    ) : ResetPasswordUseCases {
        override fun getResetPassword(): ResetPasswordUseCase {
            return resetPassword
        }

        override fun getUpdateUser(): UpdateUserUseCase {
            return updateUser
        }

        override fun getSendSelfCareUseCase(): SendSelfCareUseCase {
            return sendSelfCareUseCase
        }
    }
}
