/*
 * Runs the email step of the sign-up stepper. The input is filled from and saved to the shared
 * SignUpData, and the check itself is left to SignUpEmailPresenter. validateEmailStep, marked as
 * this step's validation work, hands the trimmed input to the presenter. The presenter then calls
 * back here to toggle the input's loading state, store the email, switch contract or show a
 * message dialog. The presenter is attached in onAttach, before any view exists.
 */
package com.telmerio.vls.app.signup.step.email

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.core.widget.InputText
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.app.signup.SignUpActivity
import com.telmerio.vls.app.signup.model.SignUpData
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.widget.stepper.StepLifecycle
import com.telmerio.vls.widget.stepper.StepValidation
import com.telmerio.vls.widget.stepper.StepperView
import contract.SignUpEmailView
import dagger.hilt.android.AndroidEntryPoint
import errors.ErrorMessages
import io.reactivex.Completable
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class SignUpEmailFragment : Hilt_SignUpEmailFragment(), SignUpEmailView {

    @Inject
    lateinit var presenter: SignUpEmailPresenter

    @Inject
    lateinit var data: SignUpData

    override fun onContractSelected(contract: String) {
        // With any host other than SignUpActivity the as? cast yields null, and only the stored
        // contract changes.
        data.contract().value = contract
        (requireActivity() as? SignUpActivity)?.refreshContract()
    }

    override fun showCheckError(error: Throwable) {
        // Falls back to the generic accounts message when no specific message is found for the
        // error.
        val errorMessage = ErrorMessages.messageOf(error, requireBaseActivity())
            ?: getString(R.string.accounts_exception_generic)
        AndroidUtils.showMessage(
            requireBaseActivity(),
            errorMessage
        ).apply {
            setTitle(R.string.mail_check_fail_title)
        }
    }

    override fun showEmailExists() {
        AndroidUtils.showMessage(
            requireBaseActivity(),
            getString(R.string.mail_exist_message)
        ).apply { setTitle(R.string.mail_exist_title) }
    }

    override fun showEmailInvalid() {
        AndroidUtils.showMessage(
            requireBaseActivity(),
            getString(R.string.mail_check_invalid)
        ).apply { setTitle(R.string.mail_invalid_title) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Callbacks that reach the input go through requireView(), which throws if they arrive
        // while no view exists.
        attachPresenter(presenter, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emailInput = view.findViewById<InputText>(R.id.email_input)!!
        // Refills the field with the last email stored by onEmailChanged, so returning to this
        // step keeps what was checked.
        emailInput.setValue(data.email().value)

        // The stepper lives in the host activity's layout, not in this fragment's view.
        val stepper = requireBaseActivity().findViewById<StepperView>(R.id.main_stepper_view)!!
        val createAccount = view.findViewById<Button>(R.id.button_create_account)!!
        stepper.setStepViews(emailInput, createAccount)
        stepper.bindValidateButtons(createAccount)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sign_up_email_step, container, false)
    }

    override fun onCheckStarted() {
        requireView().findViewById<InputText>(R.id.email_input)!!.showLoading()
    }

    override fun onCheckFinished() {
        requireView().findViewById<InputText>(R.id.email_input)!!.hideLoading()
    }

    @StepValidation(step = R.id.sign_up_email_step, work = StepLifecycle.Work.VALIDATE)
    fun validateEmailStep(): Completable {
        return presenter.validateEmail(requireView().findViewById<InputText>(R.id.email_input)!!.text.toString().trim())
    }

    override fun onEmailChanged(email: String) {
        data.email().value = email
    }
}
