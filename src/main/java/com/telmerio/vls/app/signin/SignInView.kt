/*
 * The presenter calls these in order: prefillEmail on start, getEmail and getPassword for each
 * attempt, validateCredentials on bad input, progress around the login, then onLoginSuccess or one
 * of the two errors.
 */
package com.telmerio.vls.app.signin

import auth.LoginPayload

/**
 * The sign-in screen as its presenter drives it. SignInActivity implements it.
 */
interface SignInView {
    fun getEmail(): String
    fun getPassword(): String
    fun prefillEmail()
    fun validateCredentials(email: String, password: String)
    fun showProgress()
    fun hideProgress()
    fun showError(error: Throwable)
    fun onLoginSuccess(payload: LoginPayload)
    fun showRegisterDeviceError(error: Throwable)
    fun showMigrationDialog(migrationUrl: String)
    fun showRegistration()
    fun openResetPassword(email: String, contract: String)
    fun finishWithSuccess()
    fun cancelSignIn()
}
