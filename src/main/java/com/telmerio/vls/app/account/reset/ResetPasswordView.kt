package com.telmerio.vls.app.account.reset

import v9.BaseView

/**
 * Callbacks the presenter uses to drive fields, dialogs and step moves. ResetPasswordActivity
 * implements it.
 */
interface ResetPasswordView : BaseView<ResetPasswordPresenterContract> {
    fun clearPasswordError()
    fun showPasswordError()
    fun hideProgress()
    fun showProgress()
    fun showInvalidPasswordDialog()
    fun moveToNextStep()
    fun showInvalidMailDialog()
    fun clearEmailError()
    fun showEmailError()
    fun showError(it: Throwable)
}
