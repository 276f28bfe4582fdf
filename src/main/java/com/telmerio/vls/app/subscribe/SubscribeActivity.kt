/*
 * Hosts the subscribe flow in a stepper: onCreate sets the layout and toolbar, and restoreState
 * puts the proofs and payment fragments into their containers before the stepper shows its step.
 * The payment fragment is the one that closes the activity with RESULT_OK.
 */
package com.telmerio.vls.app.subscribe

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.app.subscribe.step.payment.PaymentStepFragment
import com.telmerio.vls.app.subscribe.step.proofs.ProofsStepFragment
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.widget.stepper.StepperView
import dagger.hilt.android.AndroidEntryPoint

/**
 * Subscribes the offer of the intent (renewing its period, if one came in): the proofs step, then
 * the payment step. It ends with RESULT_OK once subscribed.
 */
@AndroidEntryPoint(BaseActivity::class)
class SubscribeActivity : Hilt_SubscribeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe)
        setupToolbar(ViewBinding { findViewById(R.id.subscribe_root) }, true)
    }

    /**
     * The steps start once the contract is loaded.
     */
    override fun restoreState(state: Bundle?) {
        // commitNow adds both fragments synchronously, so they exist before showStep runs; replace
        // also drops any fragment already in those containers.
        supportFragmentManager.beginTransaction()
            .replace(R.id.proofsStep, ProofsStepFragment())
            .replace(R.id.paymentStep, PaymentStepFragment())
            .commitNow()
        findViewById<StepperView>(R.id.stepperView).showStep()
    }
}
