/*
 * Drives a stepper-based password reset screen with three steps. The email step asks the presenter
 * to send a reset for the trimmed email. The change step submits the new password, and a verify
 * step echoes the typed email back. Each step validation method returns a presenter Completable
 * for the stepper to validate with. The presenter calls back through the ResetPasswordView methods
 * to set field errors, show dialogs and advance steps. onCreate inflates the views and attaches
 * the presenter, but the stepper is wired and the email prefilled later, in restoreState. When
 * stepping finishes, a success dialog closes the activity with an ok result.
 */
package com.telmerio.vls.app.account.reset

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.intent.ActivityRoute
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.app.redirect.RedirectionActivity
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.ActionBarLayoutBinding
import com.telmerio.vls.databinding.ActivityResetPasswordBinding
import com.telmerio.vls.widget.stepper.StepLifecycle
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Completable
import javax.inject.Inject
import app.intent.getContract
import app.intent.getEmail
import app.intent.isComeFromSelfcare
import app.intent.setResultOk
import com.telmerio.vls.widget.stepper.Step
import com.telmerio.vls.widget.stepper.StepValidation
import com.telmerio.vls.widget.stepper.Stepper

@AndroidEntryPoint(BaseActivity::class)
class ResetPasswordActivity : Hilt_ResetPasswordActivity(), Stepper.OnStepChangedListener, ResetPasswordView {

    @Inject
    lateinit var presenter: ResetPasswordPresenterContract

    private lateinit var binding: ActivityResetPasswordBinding
    private lateinit var actionBarBinding: ActionBarLayoutBinding

    @StepValidation(step = 2131363041, work = StepLifecycle.Work.VALIDATE)
    fun validateEmailStep(): Completable {
        return presenter.resetPassword(
            contract = intent.getContract(),
            email = binding.emailInput.text.trim().toString()
        )
    }

    /**
     * Sends the same trimmed email with the raw, untrimmed password, so spaces typed in the
     * password are kept.
     */
    @StepValidation(step = 2131363040, work = StepLifecycle.Work.VALIDATE)
    fun validateChangePasswordStep(): Completable {
        return presenter.updatePassword(
            email = binding.emailInput.text.trim().toString(),
            password = binding.passwordInput.text
        )
    }

    private fun setupActionBar() {
        setSupportActionBar(actionBarBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Read from the intent in setupStepper. When true, the next button submits a self-care case
     * instead of advancing the stepper.
     */
    private var fromSelfCare = false

    private fun setupStepper() {
        fromSelfCare = intent.isComeFromSelfcare()
        binding.stepperView.apply {
            setStepViews(binding.emailInput, binding.passwordInput)
            setOnStepChangedListener(this@ResetPasswordActivity)
            showStep()
        }

        findViewById<Button>(R.id.nextButton).setOnClickListener {
            if (fromSelfCare) {
                presenter.submitSelfCare()
            } else {
                binding.stepperView.nextStep()
            }
        }
    }

    override fun onStepChanged(step: Step) {
        val stepView = binding.stepperView.getStepView(step)
        // Only the verify step shows the email. It is read again on each step change, so the text
        // reflects the field as it is at that moment.
        if (step.id == R.id.resetPasswordVerifyStep) {
            stepView.findViewById<TextView>(R.id.verifyEmail).text = binding.emailInput.text.trim()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        // Binds to the already inflated root, so it must follow the inflate and come before
        // setupActionBar, which uses its toolbar.
        actionBarBinding = ActionBarLayoutBinding.bind(binding.root)
        setContentView(binding.root)
        setupActionBar()
        attachPresenter(presenter, this)
    }

    override fun showError(error: Throwable) {
        AndroidUtils.showErrorDialog(this, error).setTitle(R.string.reset_password_fail_title)
    }

    /**
     * The stepper is set up before prefillEmail because prefillEmail may jump to the change step
     * with goToStep, which needs the step views in place.
     */
    override fun restoreState(state: Bundle?) {
        setupStepper()
        prefillEmail()
    }

    override fun clearPasswordError() {
        binding.passwordInput.clearError()
    }

    override fun showPasswordError() {
        binding.passwordInput.showError()
    }

    override fun moveToNextStep() {
        binding.stepperView.nextStep()
    }

    override fun clearEmailError() {
        binding.emailInput.clearError()
    }

    override fun showEmailError() {
        binding.emailInput.showError()
    }

    private fun prefillEmail() {
        val email = intent.getEmail()
        if (email != null) {
            binding.emailInput.setValue(email)
        }

        // Arriving from RedirectionActivity skips straight to the change step, so the email step
        // is not shown again.
        val fromClass = ActivityRoute.getActivityClass(intent)
        if (fromClass == RedirectionActivity::class.java) {
            binding.stepperView.goToStep(R.id.resetPasswordChangeStep)
            binding.emailInput.setValue(email)
        }
    }

    /**
     * OK on this success dialog is the only path in this class that sets the result and finishes.
     */
    override fun onSteppingFinished() {
        VLSDialog.Builder(this)
            .setTitle(R.string.reset_password_success_title)
            .setMessage(R.string.reset_password_success_message)
            .setPositiveButton(R.string.ok)
            .setOnActionListener { _, _ -> finishWithResult() }
            .show()
    }

    private fun finishWithResult() {
        setResultOk()
        finish()
    }

    override fun showInvalidPasswordDialog() {
        VLSDialog.Builder(this)
            .setTitle(R.string.password_invalid_title)
            .setMessage(getString(R.string.password_check_invalid))
            .setPositiveButton(R.string.ok)
            .show()

        // Only the password field is emptied after its dialog; showInvalidMailDialog leaves the
        // email text in place.
        binding.passwordInput.clearText()
    }

    override fun showInvalidMailDialog() {
        VLSDialog.Builder(this)
            .setTitle(R.string.mail_invalid_title)
            .setMessage(getString(R.string.mail_check_invalid))
            .setPositiveButton(R.string.ok)
            .show()
    }
}
