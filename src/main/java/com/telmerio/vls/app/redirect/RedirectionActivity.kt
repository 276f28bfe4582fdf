/*
 * Hosts the redirect flow. On creation it attaches the injected presenter, and when state is
 * restored it hands the presenter the intent's data URI. The presenter then calls back into this
 * activity to navigate home, to registration, to password reset, to the account page or to an
 * external migration link, or to report errors. The host strings come from resources, so the
 * presenter can match incoming links against them.
 */
package com.telmerio.vls.app.redirect

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.intent.AuthNavigator
import app.intent.setShowUnsubscribePage
import auth.LoginPayload
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint
import device.Device
import launcher.UriLauncher
import timber.log.Timber
import javax.inject.Inject

@AndroidEntryPoint(BaseActivity::class)
class RedirectionActivity : Hilt_RedirectionActivity(), RedirectionView {
    override val redirectUriHost: String
        get() = getString(R.string.redirect_uri_host)

    override val redirectUriHostTmp: String
        get() = getString(R.string.redirect_uri_host_tmp)

    override val apiUrlHost: String
        get() = getString(R.string.api_url_host)

    @Inject
    lateinit var presenter: RedirectionPresenterContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachPresenter(presenter, this)
    }

    /**
     * Nothing to do on success, because the presenter navigates after registration ends anyway.
     */
    override fun onDeviceRegistered(device: Device) {}

    override fun openHomeScreen() {
        AuthNavigator.navigateToHome(this)
    }

    override fun openRegistration() {
        AuthNavigator.navigateToRegistration(this, registered = false)
    }

    override fun openResetPassword(it: LoginPayload) {
        AuthNavigator.navigateToResetPassword(this, email = it.email)
    }

    override fun openAccountPage() {
        // The flag asks the account screen to show its unsubscribe page, and clearing the stack
        // makes that screen the root.
        val intent = Intent()
            .setShowUnsubscribePage()

        AuthNavigator.navigateTo(
            origin = this,
            destinationId = R.id.nav_account,
            clearStack = true,
            intent = intent
        )
    }

    override fun openMigrationLink(uri: Uri) {
        UriLauncher.launch(this, uri)
    }

    override fun showErrorDialog(error: Throwable) {
        // Passes finish as the callback given to showError.
        AndroidUtils.showError(this, error, ::finish)
    }

    override fun showRegisterDeviceError(error: Throwable) {
        // Only logs the error; the presenter still navigates once device registration ends,
        // whatever the outcome.
        Timber.tag("RegisterDevice").e(error, "Unable to register device")
    }

    /**
     * Every finish gets the fast fade animation, including the ones the presenter requests.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.fast_fade_in,
            R.anim.fast_fade_out
        )
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // A null URI makes the presenter finish the activity.
        val uri = intent.data
        presenter.handleIntent(uri)
    }
}
