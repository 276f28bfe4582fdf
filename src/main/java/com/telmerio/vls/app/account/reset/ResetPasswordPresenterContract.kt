package com.telmerio.vls.app.account.reset

import v9.BasePresenter

/**
 * Both step methods return zn.a_2 for the stepper. submitSelfCare returns nothing and reports only
 * through the view.
 */
interface ResetPasswordPresenterContract : BasePresenter {
    fun resetPassword(contract: String?, email: String): zn.a_2
    fun updatePassword(email: String, password: String): zn.a_2
    fun submitSelfCare()
}
