/*
 * Checks an email for the sign-up step and reports the outcome to SignUpEmailView as a step
 * validation. A malformed address fails at once. Otherwise a Single runs the GetUser use case and
 * decides whether sign-up may continue, possibly switching to the contract the identity belongs
 * to. Each inner subscription is added to the shared disposables, and lifecycle start and stop
 * events are forwarded to onStart and onStop.
 */
package com.telmerio.vls.app.signup.step.email

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.vls.app.signup.SignUpUseCases
import com.telmerio.vls.widget.stepper.StepException
import config.SignInBehavior
import contract.SignUpEmailView
import extensions.toStepValidation
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import mvp.BasePresenter
import scheduling.SchedulerProvider
import timber.log.Timber
import usecase.GetUser
import validation.InputValidator

class SignUpEmailPresenter @Inject constructor(
    val view: SignUpEmailView,
    val useCases: SignUpUseCases,
    private val schedulers: SchedulerProvider,
    private val behavior: SignInBehavior
) : BasePresenter, LifecycleEventObserver {

    override val disposables = CompositeDisposable()

    override fun onStart() {
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }

    internal fun validateEmail(email: String): Completable {
        if (!InputValidator.isValidEmail(email)) {
            view.showEmailInvalid()
            // No lookup is made for an invalid address, and the dialog is shown before the
            // Completable is even subscribed.
            return Completable.error(StepException.Validation())
        }

        // Nothing below runs until the result is subscribed, and each subscription stores the
        // email and issues a new lookup.
        val res = Single.create<Boolean> { emitter ->
            view.onEmailChanged(email)
            useCases.getUser.execute(GetUser.Params(email))
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe {
                    // The loading state is shown on subscription and hidden in doFinally on
                    // success, error or disposal.
                    view.onCheckStarted()
                }
                .doFinally {
                    view.onCheckFinished()
                }
                .subscribe({ identity ->
                    val contractId = identity.contractId()

                    // Example: with other contracts allowed, an existing identity on contract B
                    // while the current contract is A selects B and continues. If its contract is
                    // A or null, it falls through and counts as an existing email.
                    if (behavior.contract.features.allowsOtherContracts() && identity.exists() && contractId != null && behavior.currentContract() != contractId) {
                        // The identity has been found on an other contract
                        // Update current contract and continue subscription
                        view.onContractSelected(contractId)
                        Timber.tag("SignUpActivity").i("The email is already used on another contract, continuing sign-up")
                        emitter.onSuccess(true)
                    } else {
                        if (identity.exists()) {
                            view.showEmailExists()
                            emitter.onSuccess(false)
                        } else {
                            emitter.onSuccess(true)
                        }
                    }

                }, { error ->
                    // A not-found error means the user does not exist yet
                    if (error !is RetrofitApiException
                        || !error.error.isNotFound()
                    ) {
                        // Any failure other than a not-found RetrofitApiException is shown to the
                        // user and blocks the step with false.
                        Timber.tag("SignUpActivity").e(error, "An error occurred while checking identity existence")
                        view.showCheckError(error)
                        emitter.onSuccess(false)
                    } else {
                        Timber.tag("SignUpActivity").i("The user does not exist yet, continuing sign-up")
                        emitter.onSuccess(true)
                    }
                })
                .addTo(disposables)
        }

        // The true or false outcome is converted by toStepValidation into the Completable the step
        // expects.
        return res.toStepValidation()
    }
}
