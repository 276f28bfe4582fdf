/*
 * Drives sign-in in a fixed order. After local validation, the login call returns a payload. The
 * session is saved and bound to the account id fetched for it, and on the main thread this device
 * is then registered before success is reported. Lifecycle events from the owner start and stop
 * the presenter, and every subscription goes into the shared disposables so stopping can end them.
 */
package com.telmerio.vls.app.signin

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import auth.LoginPayload
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import config.SignInBehavior
import deviceusecases.RegisterDevice
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import mvp.BasePresenter
import repositories.AccountsRepository
import scheduling.SchedulerProvider
import usecase.Login
import validation.InputValidator
import javax.inject.Inject

/**
 * Signs in with an e-mail and a password: the back end opens a session, the session is bound to
 * its account as the e-mail links do it, then this device is registered on the account.
 */
class SignInPresenter @Inject constructor(
    private val view: SignInView,
    private val login: Login,
    private val accountsRepository: AccountsRepository,
    private val registerDevice: RegisterDevice,
    private val accountManager: AccountManager,
    private val behavior: SignInBehavior,
    private val schedulers: SchedulerProvider
) : BasePresenter, LifecycleEventObserver {

    /**
     * Holds the login and device registration subscriptions, so disposing it stops both.
     */
    override val disposables = CompositeDisposable()

    /**
     * Only start and stop are forwarded; every other lifecycle event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> Unit
        }
    }

    /**
     * Runs on every start, so the e-mail is prefilled again each time the screen comes back.
     */
    override fun onStart() {
        view.prefillEmail()
    }

    /** Sends nothing unless both fields are valid; the view then says what is wrong. */
    fun signIn() {
        val email = view.getEmail()
        val password = view.getPassword()
        // Either failed check stops the attempt before any network call.
        if (!InputValidator.isValidEmail(email) || !InputValidator.isValidPassword(password)) {
            view.validateCredentials(email, password)
            return
        }
        // The chain logs in, then opens the session, then moves to the main thread. Progress shows
        // on subscribe, and doFinally hides it once the chain succeeds, fails or is disposed. That
        // happens after the success handler has started device registration, which runs without
        // the progress.
        login.execute(Login.Params(email, password, behavior.currentContract()))
            .flatMap(::openSession)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showProgress() }
            .doFinally { view.hideProgress() }
            .subscribe(::registerThisDevice, view::showError)
            .addTo(disposables)
    }

    private fun openSession(payload: LoginPayload): Single<LoginPayload> {
        accountManager.saveSession(payload)
        // The !! throws NullPointerException if saveSession left no pending id. Thrown inside
        // flatMap, it fails the chain and reaches showError.
        val sessionId = accountManager.pendingSessionId()!!
        // A failed account lookup clears the saved session, so no unbound session stays behind. On
        // success the account is bound, and the original login payload continues down the chain.
        return accountsRepository.getAccountId(sessionId)
            .doOnSuccess(accountManager::bindAccount)
            .doOnError { accountManager.clearSession(sessionId) }
            .map { payload }
    }

    /** Signed in either way: a refused device is only reported. */
    private fun registerThisDevice(payload: LoginPayload) {
        registerDevice.execute()
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe({ view.onLoginSuccess(payload) }, view::showRegisterDeviceError)
            .addTo(disposables)
    }

    fun register() {
        // With migration enabled, the dialog gets plain concatenation of the base URL and the
        // path, so the base URL must end with a slash.
        if (behavior.contract.features.isMigrationEnabled) {
            view.showMigrationDialog("${behavior.baseUrl}account/migration/login")
        } else {
            view.showRegistration()
        }
    }

    fun forgotPassword() {
        // Passes the e-mail as currently typed, even if it is empty or invalid.
        view.openResetPassword(view.getEmail(), behavior.currentContract())
    }

    /** The registration signed the rider in: this sign-in is done too. */
    fun onRegisterResult() {
        if (accountManager.userId != null) view.finishWithSuccess()
    }
}
