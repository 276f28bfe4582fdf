/*
 * Callbacks the reset presenter uses to drive the screen: field error states, loading,
 * invalid-input dialogs, error display and stepping forward.
 */
package com.telmerio.vls.app.account.reset

import mvp.BaseView

interface ResetPasswordView : BaseView<ResetPasswordPresenterContract> {
    fun clearPasswordError()
    fun showPasswordError()
    fun hideLoading()
    fun showLoading()
    fun showInvalidPasswordDialog()
    fun moveToNextStep()
    fun showInvalidMailDialog()
    fun clearEmailError()
    fun showEmailError()
    fun showError(it: Throwable)
}
