/*
 * Backs the reset screen with three flows: sending a reset for an email, updating the password,
 * and submitting a self-care case. The two step methods check their input first. On bad input they
 * show a dialog and return a failed Completable without calling the use case. Otherwise they
 * return a use-case Completable observed on the main thread, whose subscribe, finish and error
 * hooks drive the view's field states and error dialog. submitSelfCare subscribes by itself, keeps
 * its subscription in disposables and advances the view whatever the outcome. Lifecycle start and
 * stop events are forwarded to onStart and onStop.
 */
package com.telmerio.vls.app.account.reset

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCasePassword
import com.telmerio.vls.widget.stepper.StepException
import config.SignInBehavior
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import results.ProcessResult
import scheduling.SchedulerProvider
import selfcare.SendSelfCareUseCase
import usecase.ResetPasswordUseCase
import usecase.UpdateUserUseCase
import validation.InputValidator
import java.util.UUID

class ResetPasswordPresenter @Inject constructor(
    val view: ResetPasswordView,
    val useCases: ResetPasswordUseCases,
    private val schedulers: SchedulerProvider,
    private val accountManager: AccountManager,
    private val behavior: SignInBehavior
) : ResetPasswordPresenterContract, LifecycleEventObserver {

    /**
     * Holds only the self-care subscription. The step Completables are subscribed by whoever
     * receives them.
     */
    override val disposables: CompositeDisposable = CompositeDisposable()

    override fun onStart() {
    }

    override fun resetPassword(contract: String?, email: String): Completable {
        if (!InputValidator.isValidEmail(email)) {
            view.showInvalidMailDialog()
            // The validation failure is returned rather than thrown, so it reaches the stepper
            // through the Completable.
            return Completable.error(StepException.Validation())
        }
        // A null contract uses behavior.currentContract(), while a non-null one is passed through
        // as is.
        val params = ResetPasswordUseCase.Params(contract ?: behavior.currentContract(), email)
        // These hooks run only once the returned Completable is subscribed. doOnSubscribe calls
        // showEmailError, doFinally calls clearEmailError on completion, error or disposal, and
        // doOnError shows the error dialog.
        return useCases.getResetPassword().execute(params)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onResetStarted(it) }
            .doFinally { onResetCompleted() }
            .doOnError { handleResetFailure(it) }
    }

    override fun updatePassword(email: String, password: String): Completable {
        if (!InputValidator.isValidPassword(password)) {
            view.showInvalidPasswordDialog()
            return Completable.error(StepException.Validation())
        }
        val params = UpdateUserUseCase.Params(email, password)
        return useCases.getUpdateUser().execute(params)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onUpdateStarted(it) }
            .doFinally { onUpdateCompleted() }
            .doOnError { handleUpdateFailure(it) }
            .ignoreElement()
    }

    override fun submitSelfCare() {
        // The cast throws if userId is null.
        val uuid = accountManager.userId as UUID
        val password = SelfCareCreateCasePassword()
        val params = SendSelfCareUseCase.Params(uuid, password)
        useCases.getSendSelfCareUseCase().execute(params)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { showSendProgress(it) }
            .doAfterTerminate { hideSendProgress() }
            .subscribe({
                handleSendResponse(it)
            }, {
                handleSendFailure(it)
            })
            .addTo(disposables)
    }

    private fun handleSendResponse(it: ProcessResult) {
        if (it.hasError()) {
            // The result's errorMessage is wrapped in Error so it goes through the same showError
            // path as a thrown failure.
            val error = Error(it.errorMessage())
            view.showError(error)
        }
        view.moveToNextStep()
    }

    private fun handleSendFailure(it: Throwable) {
        view.showError(it)
        view.moveToNextStep()
    }

    private fun showSendProgress(it: Disposable) {
        view.showLoading()
    }

    private fun hideSendProgress() {
        view.hideLoading()
    }

    /**
     * Events other than ON_START and ON_STOP are ignored.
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

    private fun onUpdateStarted(it: Disposable) {
        view.showPasswordError()
    }

    private fun onResetCompleted() {
        view.clearEmailError()
    }

    private fun onResetStarted(it: Disposable) {
        view.showEmailError()
    }

    private fun handleResetFailure(it: Throwable) {
        view.showError(it)
    }

    private fun handleUpdateFailure(it: Throwable) {
        view.showError(it)
    }
}
