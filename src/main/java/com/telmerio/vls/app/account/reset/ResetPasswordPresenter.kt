package com.telmerio.vls.app.account.reset

import aa.SignInBehavior
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCasePassword
import com.telmerio.vls.widget.stepper.StepException
import javax.inject.Inject
import app.intent.addTo
import app.intent.toCompletable
import ld.SendSelfCareUseCase
import ma.InviteFriendResult
import ni.InputValidator
import tb.ResetPasswordUseCase
import tb.UpdateUserUseCase
import v9.AccountManager
import v9.SchedulerProvider
import java.util.UUID

/**
 * Input is checked locally before any use case runs. Invalid input fails the step with
 * StepException.Validation, and no request is sent.
 */
class ResetPasswordPresenter @Inject constructor(
    val view: ResetPasswordView,
    val useCases: ResetPasswordUseCases,
    private val schedulers: SchedulerProvider,
    private val accountManager: AccountManager,
    private val behavior: SignInBehavior
) : ResetPasswordPresenterContract, LifecycleEventObserver {

    override val disposables: ao.a_2 = ao.a_2()

    override fun onStart() {
    }

    override fun resetPassword(contract: String?, email: String): zn.a_2 {
        if (!InputValidator.isValidEmail(email)) {
            view.showInvalidMailDialog()
            return zn.a_2.p(StepException.Validation())
        }
        // A null contract falls back to the current sign-in contract.
        val params = ResetPasswordUseCase.Params(contract ?: behavior.currentContract(), email)
        return useCases.getResetPassword().execute(params)
            .q(schedulers.io())
            .o { onResetStarted(it) }
            .j { onResetCompleted() }
            .m { handleResetFailure(it) }
    }

    override fun updatePassword(email: String, password: String): zn.a_2 {
        if (!InputValidator.isValidPassword(password)) {
            view.showInvalidPasswordDialog()
            return zn.a_2.p(StepException.Validation())
        }
        val params = UpdateUserUseCase.Params(email, password)
        return useCases.getUpdateUser().execute(params)
            .c0(schedulers.io())
            .D { onUpdateStarted(it) }
            .v { onUpdateCompleted() }
            .A { handleUpdateFailure(it) }
            .toCompletable()
    }

    override fun submitSelfCare() {
        // The cast throws if getUuid() returns null or a value that is not a UUID.
        val uuid = accountManager.getUuid() as UUID
        val password = SelfCareCreateCasePassword()
        val params = SendSelfCareUseCase.Params(uuid, password)
        // The subscription goes into disposables, so it is tracked with the presenter's other
        // work.
        useCases.getSendSelfCareUseCase().execute(params)
            .c0(schedulers.io())
            .D { showSendProgress(it) }
            .E { hideSendProgress() }
            .t0({
                handleSendResponse(it)
            }, {
                handleSendFailure(it)
            })
            .addTo(disposables)
    }

    /**
     * The step still advances when the result carries an error, after that error has been shown.
     */
    private fun handleSendResponse(it: InviteFriendResult) {
        if (it.hasError()) {
            val error = Error(it.errorMessage())
            view.showError(error)
        }
        view.moveToNextStep()
    }

    /**
     * Failure also advances the step, so the selfcare flow does not stall on an error.
     */
    private fun handleSendFailure(it: Throwable) {
        view.showError(it)
        view.moveToNextStep()
    }

    private fun showSendProgress(it: ao.b_2) {
        view.showProgress()
    }

    private fun hideSendProgress() {
        view.hideProgress()
    }

    /**
     * Only ON_START and ON_STOP are forwarded; every other lifecycle event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                onStart()
            }
            Lifecycle.Event.ON_STOP -> {
                onStop()
            }
            else -> {
            }
        }
    }

    private fun onUpdateCompleted() {
        view.clearPasswordError()
    }

    private fun onUpdateStarted(it: ao.b_2) {
        view.showPasswordError()
    }

    private fun onResetCompleted() {
        view.clearEmailError()
    }

    private fun onResetStarted(it: ao.b_2) {
        view.showEmailError()
    }

    private fun handleResetFailure(it: Throwable) {
        view.showError(it)
    }

    private fun handleUpdateFailure(it: Throwable) {
        view.showError(it)
    }
}
