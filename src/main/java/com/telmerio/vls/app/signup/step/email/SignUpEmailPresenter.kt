package com.telmerio.vls.app.signup.step.email

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.data.source.remote.retrofit.exception.RetrofitApiException
import com.telmerio.vls.app.signup.SignUpUseCases
import com.telmerio.vls.widget.stepper.StepException
import config.SignInBehavior
import contract.BasePresenter
import contract.SignUpEmailView
import extensions.disposeOn
import extensions.toStepValidation
import javax.inject.Inject
import rx.SchedulerProvider
import timber.log.Timber
import usecase.GetUser
import validation.InputValidator

class SignUpEmailPresenter @Inject constructor(
    val view: SignUpEmailView,
    val useCases: SignUpUseCases,
    private val schedulers: SchedulerProvider,
    private val behavior: SignInBehavior
) : BasePresenter, LifecycleEventObserver {

    override val disposer = ao.a_2()

    override fun onStart() {
    }

    /**
     * Only start and stop are forwarded; all other lifecycle events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }

    /**
     * A badly formed email fails at once with StepException.Validation, without any lookup.
     */
    internal fun validateEmail(email: String): zn.a_2<Boolean> {
        if (!InputValidator.isValidEmail(email)) {
            view.showEmailInvalid()
            return zn.a_2.p(StepException.Validation())
        }

        val res = zn.m_2.p<Boolean> { emitter ->
            view.onEmailChanged(email)
            useCases.getUser.execute(GetUser.Params(email))
                .c0(schedulers.background())
                .D {
                    view.onCheckStarted()
                }
                .v {
                    view.onCheckFinished()
                }
                .t0({ identity ->
                    val contractId = identity.contractId()

                    // All four conditions must hold. The feature must allow other contracts, the
                    // identity must exist and have a contract, and that contract must differ from
                    // the current one. The step then switches contract and passes.
                    if (behavior.contract.features().allowsOtherContracts() && identity.exists() && contractId != null && behavior.currentContractId() != contractId) {
                        // The identity has been found on an other contract
                        // Update current contract and continue subscription
                        view.onContractSelected(contractId)
                        Timber.t("SignUpActivity").o("The email is already used on another contract, continuing sign-up")
                        emitter.c(true)
                    } else {
                        // An existing identity on the current contract, or with no usable other
                        // contract, blocks the step. An unknown one lets it pass.
                        if (identity.exists()) {
                            view.showEmailExists()
                            emitter.c(false)
                        } else {
                            emitter.c(true)
                        }
                    }

                    // Each branch emits exactly one result before completing.
                    emitter.a()
                }, { error ->
                    // A not-found error means the user does not exist yet
                    if (error !is RetrofitApiException
                        || !error.apiError().isNotFound()
                    ) {
                        Timber.t("SignUpActivity").e(error, "An error occurred while checking identity existence")
                        view.showCheckError(error)
                        emitter.c(false)
                    } else {
                        Timber.t("SignUpActivity").o("The user does not exist yet, continuing sign-up")
                        emitter.c(true)
                    }

                    emitter.a()
                })
                .disposeOn(disposer)
        }

        return res.toStepValidation()
    }
}
