/*
 * Lists the operations the redirect presenter needs from its screen: the three hosts it matches
 * links against, the navigation targets, error reporting and closing.
 */
package com.telmerio.vls.app.redirect

import android.net.Uri
import auth.LoginPayload
import device.Device
import mvp.BaseView

interface RedirectionView : BaseView<RedirectionPresenterContract> {
    /**
     * Links with this host or with redirectUriHostTmp are treated as redirect actions.
     */
    val redirectUriHost: String
    val redirectUriHostTmp: String
    val apiUrlHost: String
    fun openRegistration()
    fun openResetPassword(it: LoginPayload)
    fun showRegisterDeviceError(error: Throwable)
    fun onDeviceRegistered(it: Device)
    fun openAccountPage()
    fun openHomeScreen()
    fun openMigrationLink(link: Uri)
    fun showErrorDialog(error: Throwable)
    fun finish()
}
