package com.telmerio.vls.app.account.reset

import io.reactivex.Completable
import mvp.BasePresenter

/**
 * Both step methods return Completable for the stepper. submitSelfCare returns nothing and reports only
 * through the view.
 */
interface ResetPasswordPresenterContract : BasePresenter {
    fun resetPassword(contract: String?, email: String): Completable
    fun updatePassword(email: String, password: String): Completable
    fun submitSelfCare()
}
