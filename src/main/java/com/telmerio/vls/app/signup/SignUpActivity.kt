/*
 * Runs registration as a stepper over a shared activity-scoped SignUpData. onCreate seeds the data
 * before inflating, wires the Next button to advance the stepper, and listens for step changes.
 * Reaching the done step sets the result, and the stepper finishing closes the activity.
 */
package com.telmerio.vls.app.signup

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import app.intent.ActivityRoute
import app.intent.getEmail
import app.intent.setEmail
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.app.signup.model.SignUpData
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.widget.stepper.Step
import com.telmerio.vls.widget.stepper.Stepper
import com.telmerio.vls.widget.stepper.StepperView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Registration: the e-mail check, the activation mail, then done, which answers the screen that
 * opened it with RESULT_OK and the e-mail.
 */
@AndroidEntryPoint(BaseActivity::class)
class SignUpActivity : Hilt_SignUpActivity(), Stepper.OnStepChangedListener {

    @Inject
    lateinit var data: SignUpData

    /**
     * Looked up on every access, so it is only usable after setContentView.
     */
    private val stepper get() = findViewById<StepperView>(R.id.main_stepper_view)

    private val nextButton get() = findViewById<Button>(R.id.nextButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The steps read the data as their views are created.
        data.email().value = intent.getEmail()
        // Stores which activity the route in the intent names as the screen that opened sign-up.
        data.origin().value = ActivityRoute.getActivityClass(intent)
        setContentView(R.layout.activity_sign_up)
        setupToolbar(ViewBinding { findViewById(R.id.sign_up_root) }, true)
        nextButton.setOnClickListener { stepper.nextStep() }
        stepper.setOnStepChangedListener(this)
        stepper.showStep()
    }

    override fun restoreState(state: Bundle?) {}

    /** The sign-up goes on for the contract chosen in the data: its name shows under the title. */
    fun refreshContract() {
        // A null contract clears the subtitle.
        supportActionBar?.subtitle = data.contract().value
    }

    override fun onStepChanged(step: Step) {
        // Next is shown only on the activation step; the other steps move on by themselves.
        nextButton.isVisible = step.id == R.id.sign_up_activation_step
        // The result is set as soon as the done step shows, so leaving after that still answers
        // RESULT_OK with the e-mail.
        if (step.id == R.id.sign_up_done_step) setResult(RESULT_OK, Intent().setEmail(data.email().value))
    }

    override fun onSteppingFinished() {
        finish()
    }
}
