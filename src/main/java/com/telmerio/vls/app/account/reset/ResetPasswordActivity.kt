package com.telmerio.vls.app.account.reset

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.app.redirect.RedirectionActivity
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.ActionBarLayoutBinding
import com.telmerio.vls.databinding.ActivityResetPasswordBinding
import com.telmerio.vls.widget.stepper.StepLifecycle
import javax.inject.Inject
import app.intent.getContract
import app.intent.getEmail
import app.intent.isComeFromSelfcare
import app.intent.startForResult
import kotlinx.android.synthetic.main.activity_reset_password.*
import qi.Step
import qi.StepValidation
import qi.Stepper
import ta.ActivityRoute

class ResetPasswordActivity : BaseResetActivity(), Stepper.OnStepChangedListener, ResetPasswordView {

    @Inject
    lateinit var presenter: ResetPasswordPresenterContract

    private lateinit var binding: ActivityResetPasswordBinding
    private lateinit var actionBarBinding: ActionBarLayoutBinding

    /**
     * Runs when the stepper validates the step with this id. The email is trimmed first, and a
     * null contract from the intent is resolved by the presenter.
     */
    @StepValidation(step = 2131363041, work = StepLifecycle.Work.VALIDATE)
    fun validateEmailStep(): zn.a_2 {
        return presenter.resetPassword(
            contract = getContract(intent),
            email = emailInput.text.trim().toString()
        )
    }

    /**
     * Reuses the email from the first step, trimmed the same way, so both requests name the same
     * account.
     */
    @StepValidation(step = 2131363040, work = StepLifecycle.Work.VALIDATE)
    fun validateChangePasswordStep(): zn.a_2 {
        return presenter.updatePassword(
            email = emailInput.text.trim().toString(),
            password = passwordInput.text
        )
    }

    private fun setupActionBar() {
        setSupportActionBar(actionBarBinding.toolbar)
        supportActionBar?.t(true)
    }

    private var fromRedirect = false

    /**
     * The selfcare flag is read here, before the click handler is wired, because that handler
     * checks it on every tap.
     */
    private fun setupStepper() {
        fromRedirect = isComeFromSelfcare(intent)
        stepper_view.apply {
            setStepViews(emailInput, passwordInput)
            setOnStepChangedListener(this@ResetPasswordActivity)
            showStep()
        }

        // When opened from selfcare, Next submits a selfcare case instead of advancing. The
        // presenter moves to the next step once that request ends, whether it succeeds or fails.
        findViewById<Button>(R.id.nextButton).setOnClickListener {
            if (fromRedirect) {
                presenter.submitSelfCare()
            } else {
                stepper_view.nextStep()
            }
        }
    }

    override fun onStepChanged(step: Step) {
        val stepView = stepper_view.getStepView(step)
        // The verify step echoes the trimmed email, so the user sees the address that was
        // submitted.
        if (step.id == R.id.resetPasswordVerifyStep) {
            stepView.findViewById<TextView>(R.id.verifyEmail).text = emailInput.text.trim()
        }
    }

    /**
     * setupActionBar reads actionBarBinding, so both bindings must be created before it runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        actionBarBinding = ActionBarLayoutBinding.bind(binding.root)
        setContentView(binding.root)
        setupActionBar()
        attachPresenter(presenter, this)
    }

    override fun showError(error: Throwable) {
        AndroidUtils.showErrorDialog(this, error).setTitle(R.string.reset_password_fail_title)
    }

    /**
     * The stepper is set up here rather than in onCreate. Prefill runs after it, so goToStep acts
     * on a stepper that already has its views.
     */
    override fun handleDeepLink(bundle: Bundle?) {
        setupStepper()
        prefillEmail()
    }

    override fun clearPasswordError() {
        passwordInput.clearError()
    }

    override fun showPasswordError() {
        passwordInput.showError()
    }

    override fun moveToNextStep() {
        stepper_view.nextStep()
    }

    override fun clearEmailError() {
        emailInput.clearError()
    }

    override fun showEmailError() {
        emailInput.showError()
    }

    private fun prefillEmail() {
        val email = getEmail(intent)
        if (email != null) {
            emailInput.setValue(email)
        }

        // Arriving from RedirectionActivity jumps straight to the change-password step, and the
        // email is set again after the jump.
        val fromClass = ActivityRoute.getActivityClass(intent)
        if (fromClass == RedirectionActivity::class.java) {
            stepper_view.goToStep(R.id.resetPasswordChangeStep)
            emailInput.setValue(email)
        }
    }

    /**
     * The result is delivered only when the user confirms the success dialog.
     */
    override fun onSteppingFinished() {
        VLSDialog.Builder(this)
            .setTitle(R.string.reset_password_success_title)
            .setMessage(R.string.reset_password_success_message)
            .setPositiveButton(R.string.ok)
            .setOnAction { _, _ -> finishWithResult() }
            .show()
    }

    private fun finishWithResult() {
        startForResult()
        finish()
    }

    override fun showInvalidPasswordDialog() {
        VLSDialog.Builder(this)
            .setTitle(R.string.password_invalid_title)
            .setMessage(getString(R.string.password_check_invalid))
            .setPositiveButton(R.string.ok)
            .show()

        // Clears the password field, so the rejected value is not sent again.
        passwordInput.clearText()
    }

    override fun showInvalidMailDialog() {
        VLSDialog.Builder(this)
            .setTitle(R.string.mail_invalid_title)
            .setMessage(getString(R.string.mail_check_invalid))
            .setPositiveButton(R.string.ok)
            .show()
    }
}
