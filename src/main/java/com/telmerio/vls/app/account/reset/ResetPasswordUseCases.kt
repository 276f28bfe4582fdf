/*
 * Groups the three use cases the reset presenter needs behind getters, so the presenter takes a
 * single dependency.
 */
package com.telmerio.vls.app.account.reset

import selfcare.SendSelfCareUseCase
import usecase.ResetPasswordUseCase
import usecase.UpdateUserUseCase

interface ResetPasswordUseCases {
    fun getResetPassword(): ResetPasswordUseCase
    fun getUpdateUser(): UpdateUserUseCase
    fun getSendSelfCareUseCase(): SendSelfCareUseCase
}
