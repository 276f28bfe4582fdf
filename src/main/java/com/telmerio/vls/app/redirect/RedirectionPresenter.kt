/*
 * Routes the deep links that reach the redirect screen. A normalized URI is dispatched by host.
 * API callbacks carry an OpenID login or an error. Redirect links carry either a migration context
 * or a reset, email change, unsubscribe or registration action named by the last path segment. A
 * verified login is saved as a session and bound to an account id, and then the presenter
 * authenticates and registers the device; when that registration ends, the screen goes home and
 * the stored action picks a follow-up screen. All subscriptions share one disposables container.
 */
package com.telmerio.vls.app.redirect

import android.net.Uri
import android.util.Base64
import androidx.lifecycle.LifecycleObserver
import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.data.source.remote.retrofit.model.identities.OpenIDPayload
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.core.domain.model.processes.Process
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.identities.OpenIDContext
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import auth.AuthContext
import auth.LoginPayload
import results.ProcessResult
import mapping.OpenIdMapper
import repositories.AccountsRepository
import repositories.IdentitiesRepository
import repositories.ProcessesRepository
import uriutils.UriUtils
import scheduling.SchedulerProvider
import usecase.Authenticate
import java.util.UUID
import javax.inject.Inject

class RedirectionPresenter
@Inject constructor(
    val view: RedirectionView,
    val useCases: RedirectionUseCases,
    val identitiesRepository: IdentitiesRepository,
    val accountsRepository: AccountsRepository,
    val processesRepository: ProcessesRepository,
    val accountManager: AccountManager,
    val jacksonMapper: ObjectMapper,
    private val schedulers: SchedulerProvider,
    private val mapper: OpenIdMapper,
) : RedirectionPresenterContract, LifecycleObserver {

    companion object {}

    override val disposables = CompositeDisposable()

    // handleDeepLink returns Unit and never null, so the run branch only fires for a null URI,
    // which finishes the screen.
    override fun handleIntent(uri: Uri?) = uri?.let {
        val normalized = UriUtils.normalize(it)
        handleDeepLink(normalized)
    } ?: run {
        view.finish()
    }

    fun handleDeepLink(uri: Uri) {
        val redirectHost = view.redirectUriHost
        val redirectHostTmp = view.redirectUriHostTmp
        val apiHost = view.apiUrlHost

        // Hosts are compared in order, so if two resource hosts are equal the earlier branch wins;
        // any other host finishes the screen.
        when (uri.host) {
            apiHost -> handleApiCallback(uri)

            redirectHost -> handleAction(uri)

            redirectHostTmp -> handleAction(uri)

            else -> view.finish()
        }
    }

    fun handleAction(uri: Uri) {
        val segments = uri.pathSegments

        // Any exception while decoding or parsing the context query parameter, including a missing
        // one, leaves context null and lets the path checks run.
        val context = try {
            val decodedContext = Base64.decode(uri.getQueryParameter("context"), 0)
            jacksonMapper.readValue(decodedContext, OpenIDContext::class.java)
        } catch (e: Exception) {
            null
        }

        // A migration context bypasses the path segments entirely: the link is opened externally
        // and this screen closes.
        if (context != null && context.action in arrayOf(
                OpenIDContext.Action.ACCOUNT_MIGRATION,
                OpenIDContext.Action.ACCOUNT_MIGRATION_LOGIN
            )
        ) {
            view.openMigrationLink(uri)
            view.finish()
            return
        }

        when (uri.lastPathSegment) {
            "reset" -> {
                // The email is the segment just before the action, as in …/<email>/reset.
                val email = segments[segments.size - 2]
                val token = uri.getQueryParameter("token")
                if (token != null) {
                    // The verified payload is tagged RESET, so registerDevice later opens the
                    // password reset screen with it.
                    identitiesRepository
                        .verifyReset(email, token)
                        .observeOn(schedulers.mainThreadScheduler)
                        .map { it.withResetAction() }
                        .subscribe(this::registerAccount, view::showErrorDialog)
                        .addTo(disposables)
                } else {
                    view.finish()
                }
            }

            "redefineMail" -> {
                val email = segments[segments.size - 2]
                val token = uri.getQueryParameter("token")
                if (token != null) {
                    // Verification yields an AuthContext, whose process is created before the
                    // device is registered with the REDEFINE_MAIL action.
                    identitiesRepository
                        .verifyRedefineMail(email, token)
                        .observeOn(schedulers.mainThreadScheduler)
                        .flatMap { fetchProcess(it) }
                        .subscribe(
                            { onRedefineMailRequested(it) },
                            view::showErrorDialog
                        )
                        .addTo(disposables)
                } else {
                    view.finish()
                }
            }

            "unsubscribe" -> {
                // Needs no token: a signed-in user goes to the account page and anyone else goes
                // home.
                if (accountManager.account != null) {
                    view.openAccountPage()
                } else {
                    view.openHomeScreen()
                }
            }

            "registration" -> {
                val email = segments[segments.size - 2]
                val token = uri.getQueryParameter("token")
                if (token != null) {
                    // Tagged REGISTER, so the registration screen opens once device registration
                    // ends.
                    identitiesRepository
                        .verifyRegistration(email, token)
                        .observeOn(schedulers.mainThreadScheduler)
                        .map { it.withRegisterAction() }
                        .subscribe(this::registerAccount, view::showErrorDialog)
                        .addTo(disposables)
                } else {
                    view.finish()
                }
            }
            else -> {
                view.openHomeScreen()
            }
        }
    }

    private fun fetchProcess(it: AuthContext) = loadProcess(it)

    // The process result itself is not used; only its success triggers device registration.
    private fun onRedefineMailRequested(it: ProcessResult) {
        registerDevice(action = "REDEFINE_MAIL", payload = null)
    }

    private fun loadProcess(authContext: AuthContext): Single<ProcessResult> =
        with(authContext) {
            val accountId = accountManager.userId
            // Without both a user id and a process id the chain fails with Unauthenticated, and
            // that error reaches showErrorDialog.
            if (accountId != null && processId != null) {
                processesRepository.createProcess(
                    accountId,
                    processId!!.toLong(),
                    Process.Default()
                )
            } else {
                Single.error(AccountsException.Unauthenticated())
            }
        }

    fun handleApiCallback(uri: Uri) = when (uri.lastPathSegment) {
        "openid_connect_login" -> {
            // Decodes the OpenID payload carried in the URI context and starts the same session
            // flow that verified links use.
            val decodeContext = UriUtils.decodeContext(uri)
            val payload = jacksonMapper.readValue(decodeContext, OpenIDPayload::class.java)
            registerAccount(mapper.toLoginPayload(payload))
        }
        "error" -> {
            // The code and status query parameters become the error that is shown; either one may
            // be null.
            val errorCode = uri.getQueryParameter("code")
            val errorMsg = uri.getQueryParameter("status")
            val error = Error(errorCode, errorMsg, null)
            view.showErrorDialog(error)
        }
        else -> {
            view.openHomeScreen()
        }
    }

    private fun LoginPayload.withRegisterAction() = copy(action = "REGISTER")

    private fun LoginPayload.withResetAction() = copy(action = "RESET")

    fun registerAccount(payload: LoginPayload) {
        // The session must be saved first, because the pending session id is read from it; a
        // missing id reports Unauthenticated without any request.
        accountManager.saveSession(payload)
        val sessionId = accountManager.pendingSessionId()
        if (sessionId != null) {
            accountsRepository
                .getAccountId(sessionId)
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSuccess(accountManager::bindAccount)
                .doOnError { accountManager.clearSession(sessionId) }
                .subscribe(
                    { onAccountReady(payload, it) },
                    { onRegisterError(it) }
                )
                .addTo(disposables)
        } else {
            view.showRegisterDeviceError(AccountsException.Unauthenticated())
        }
    }

    private fun onAccountReady(payload: LoginPayload, accountId: UUID) {
        registerDevice(action = payload.action, payload)
    }

    private fun onRegisterError(it: Throwable) {
        view.showRegisterDeviceError(it)
    }

    fun registerDevice(action: String?, payload: LoginPayload?) {
        // Authentication runs with its own current state before device registration starts.
        val params = Authenticate.AuthParams(useCases.authenticate.currentState())
        useCases.authenticate(params)

        val disposable = useCases.registerDevice.execute()
            .observeOn(schedulers.mainThreadScheduler)
            .doAfterTerminate {
                view.openHomeScreen()
                when (action) {
                    "REGISTER" -> view.openRegistration()

                    "RESET" -> payload?.let { view.openResetPassword(it) }

                    "REDEFINE_MAIL" -> accountManager.markMailRedefined()
                }
            }
            .subscribe(view::onDeviceRegistered, view::showRegisterDeviceError)
        disposable.addTo(disposables)
    }
}
