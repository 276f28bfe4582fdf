/*
 * Gives non-dialog screens the same presenter wiring, progress dialog, login-result handling and
 * error display as the dialog base, without a container layout or result reporting. onAttach
 * creates the presenter, attaches it, creates the progress dialog and only then calls init, so
 * subclass setup can already show loading. Errors go to AndroidUtils.showError, with finish as the
 * callback when the error comes through showError. Analytics go through the tracker held by the
 * application.
 */
package com.telmerio.vls.app.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.bruxelles.R
import scheduling.SchedulerProvider
import javax.inject.Inject
import org.matomo.sdk.Tracker
import org.matomo.sdk.extra.MatomoApplication

abstract class BaseFragment : AppFragment(), BaseView {

    @Inject internal lateinit var state: PresenterState
    @Inject internal lateinit var useCases: UseCases
    @Inject internal lateinit var accountManager: AccountManager
    @Inject internal lateinit var schedulers: SchedulerProvider
    open lateinit var basePresenter: LifecyclePresenter

    private lateinit var progressDialog: ProgressDialog

    /**
     * Null while detached. When attached, the application is cast to MatomoApplication, which
     * throws ClassCastException if it is any other type.
     */
    open val matomoTracker: Tracker?
        get() = activity?.let { (activity?.application as MatomoApplication).tracker }

    private var loading = false
    private var canRetry = false
    private var cancelable = false
    private var dismissable = false

    open fun showProgress(message: CharSequence) {
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    /**
     * Only the login request is handled, and the presenter receives whether the result was
     * RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AccountManager.REQUEST_LOGIN) {
            basePresenter.handleBackPressed(resultCode == Activity.RESULT_OK)
        }
    }

    /**
     * The presenter and progress dialog are rebuilt on every attach. progressDialog is assigned
     * before the no-argument init call, and showLoading before attach throws because it
     * is lateinit.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        basePresenter = BasePresenter(this, state, useCases, context, accountManager, schedulers)
        attachPresenter(basePresenter, this)
        progressDialog = AndroidUtils.createProgressDialog(context, R.string.loading)
        init()
    }

    /**
     * Resets the loading flag that isRestored reports. Unlike the dialog base, there is no binding
     * to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        setLoggedIn(false)
    }

    protected fun requireBaseActivity(): AppCompatActivity = (requireActivity() as? AppCompatActivity)
            ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun showLoading() {
        showProgress(getString(R.string.loading))
    }

    /**
     * Also passed as the completion callback in showError, which hands the back press to the host
     * activity.
     */
    open fun finish() {
        requireBaseActivity().onBackPressed()
    }

    override fun runOnUiThread(action: Runnable) {
        requireBaseActivity().runOnUiThread(action)
    }
    override fun onBackPressed() {
        requireBaseActivity().onNavigateUp()
    }

    open fun showErrorDialog(error: Throwable) {
        // Unlike showError, this passes no callback, so the screen is not finished.
        AndroidUtils.showError(requireBaseActivity(), error)
    }

    override fun showError(error: Throwable) {
        AndroidUtils.showError(requireBaseActivity(), error, ::finish)
    }

    override fun onConnected() {

    }

    override fun onDisconnect() {

    }

    override fun setLoggedIn(value: Boolean) {
        this.loading = value
    }

    override fun shouldListenConnectivity() = dismissable

    /**
     * Left for subclasses to track their own setup and loading state; this class does not read
     * them.
     */
    protected var initialized = false
    protected var dataLoaded = false
    override fun restoreState(args: Bundle?) {

    }

    override fun canGoBack() = canRetry

    override fun isBehaviorShown() = cancelable

    /**
     * Reports the loading flag, which changes only through setLoggedIn and is reset to false in
     * onDestroyView.
     */
    override fun isRestored() = loading
}
