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
import ao.a_2
import app.intent.addTo
import auth.AuthContext
import auth.LoginPayload
import results.InviteFriendResult
import mapping.OpenIdMapper
import repositories.AccountsRepository
import repositories.IdentitiesRepository
import repositories.ProcessesRepository
import uriutils.TransactionFormatter
import base.SchedulerProvider
import authusecases.Authenticate
import zn.m_2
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

    companion object

    override val disposables = a_2()

    override fun handleIntent(uri: Uri?) = uri?.let {
        val normalized = TransactionFormatter.normalize(it)
        handleDeepLink(normalized)
    } ?: run {
        view.finish()
    }

    fun handleDeepLink(uri: Uri) {
        val redirectHost = view.redirectUriHost
        val redirectHostTmp = view.redirectUriHostTmp
        val apiHost = view.apiUrlHost

        when (uri.host) {
            apiHost -> handleApiCallback(uri)

            redirectHost -> handleAction(uri)

            redirectHostTmp -> handleAction(uri)

            else -> view.finish()
        }
    }

    fun handleAction(uri: Uri) {
        val segments = uri.pathSegments

        val context = try {
            val decodedContext = Base64.decode(uri.getQueryParameter("context"), 0)
            jacksonMapper.readValue(decodedContext, OpenIDContext::class.java)
        } catch (e: Exception) {
            null
        }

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
                val email = segments[segments.size - 2]
                val token = uri.getQueryParameter("token")
                if (token != null) {
                    identitiesRepository
                        .verifyReset(email, token)
                        .c0(schedulers.io())
                        .Z { it.withResetAction() }
                        .t0(this::registerAccount, view::showErrorDialog)
                        .addTo(disposables)
                } else {
                    view.finish()
                }
            }

            "redefineMail" -> {
                val email = segments[segments.size - 2]
                val token = uri.getQueryParameter("token")
                if (token != null) {
                    identitiesRepository
                        .verifyRedefineMail(email, token)
                        .c0(schedulers.io())
                        .L { fetchProcess(it) }
                        .t0(
                            { onRedefineMailRequested(it) },
                            view::showErrorDialog
                        )
                        .addTo(disposables)
                } else {
                    view.finish()
                }
            }

            "unsubscribe" -> {
                if (accountManager.currentAccount() != null) {
                    view.openAccountPage()
                } else {
                    view.openHomeScreen()
                }
            }

            "registration" -> {
                val email = segments[segments.size - 2]
                val token = uri.getQueryParameter("token")
                if (token != null) {
                    identitiesRepository
                        .verifyRegistration(email, token)
                        .c0(schedulers.io())
                        .Z { it.withRegisterAction() }
                        .t0(this::registerAccount, view::showErrorDialog)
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

    private fun onRedefineMailRequested(it: InviteFriendResult) {
        registerDevice(action = "REDEFINE_MAIL", payload = null)
    }

    private fun loadProcess(authContext: AuthContext): m_2<InviteFriendResult> =
        with(authContext) {
            val accountId = accountManager.currentAccountId()
            if (accountId != null && processId != null) {
                processesRepository.createProcess(
                    accountId,
                    processId!!.toLong(),
                    Process.Default()
                )
            } else {
                m_2.I(AccountsException.Unauthenticated())
            }
        }

    fun handleApiCallback(uri: Uri) = when (uri.lastPathSegment) {
        "openid_connect_login" -> {
            val decodeContext = TransactionFormatter.decodeContext(uri)
            val payload = jacksonMapper.readValue(decodeContext, OpenIDPayload::class.java)
            registerAccount(mapper.toLoginPayload(payload))
        }
        "error" -> {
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
        accountManager.saveSession(payload)
        val sessionId = accountManager.pendingSessionId()
        if (sessionId != null) {
            accountsRepository
                .getAccountId(sessionId)
                .c0(schedulers.io())
                .C(accountManager::bindAccount)
                .A { accountManager.clearSession(sessionId) }
                .t0(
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
        val params = Authenticate.Params(useCases.authenticate.currentState())
        useCases.authenticate.execute(params)

        val disposable = useCases.registerDevice.execute()
            .c0(schedulers.io())
            .v {
                view.openHomeScreen()
                when (action) {
                    "REGISTER" -> view.openRegistration()

                    "RESET" -> payload?.let { view.openResetPassword(it) }

                    "REDEFINE_MAIL" -> accountManager.markMailRedefined()
                }
            }
            .t0(view::onDeviceRegistered, view::showRegisterDeviceError)
        disposable.addTo(disposables)
    }
}
