/*
 * Binds the reset, self-care and update-user use-case implementations to their interfaces in the
 * activity component. ResetPasswordModule then consumes these interfaces to build the use-case
 * bundle.
 */
package com.telmerio.vls.app.account.reset

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import selfcare.SendSelfCareUseCase
import usecase.ResetPasswordUseCase
import usecase.UpdateUserUseCase

@Module
@InstallIn(ActivityComponent::class)
object ResetPasswordBindings {

    @Provides
    fun bindResetPasswordUseCase(impl: ResetPasswordUseCase.Impl): ResetPasswordUseCase = impl

    @Provides
    fun bindSendSelfCareUseCase(impl: SendSelfCareUseCase.Impl): SendSelfCareUseCase = impl

    @Provides
    fun bindUpdateUserUseCase(impl: UpdateUserUseCase.Impl): UpdateUserUseCase = impl
}
