package com.telmerio.vls.app.signup.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.telmerio.vls.app.signup.model.SignUpData
import com.telmerio.vls.app.subscribe.SubscribeActivity
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.widget.stepper.StepperView
import app.intent.navigateBack
import app.intent.navigateTo
import com.telmerio.vls.app.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import views.setVisible

/**
 * Last step of the sign up flow.
 */
@AndroidEntryPoint(BaseFragment::class)
class SignUpDoneFragment : Hilt_SignUpDoneFragment() {

    @Inject
    lateinit var data: SignUpData

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sign_up_done_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null or any other origin is not the subscribe flow and gets the second description
        // and the offers button.
        val fromSubscribe = data.origin().value == SubscribeActivity::class.java
        view.findViewById<TextView>(R.id.description_text)!!.setText(if (fromSubscribe) R.string.create_account_step_4_description_1 else R.string.create_account_step_4_description_2)

        val offersButtonId = R.id.button_show_tariffs
        // The offers button is shown only outside the subscribe flow.
        view.findViewById<Button>(offersButtonId)!!.setVisible(!fromSubscribe)
        view.findViewById<Button>(offersButtonId)!!.setOnClickListener { openOffers() }
        // From the subscribe flow the stepper moves on to its next step; otherwise the user is sent
        // back.
        view.findViewById<Button>(R.id.button_sign_in)!!.setOnClickListener {
            if (fromSubscribe) {
                requireBaseActivity().findViewById<StepperView>(R.id.main_stepper_view)!!.nextStep()
            } else {
                goBack()
            }

        }
    }

    fun openOffers() {
        // Navigates to the offers before finishing, so the destination is requested first.
        requireBaseActivity().navigateTo(R.id.nav_offers)
        finish()
    }

    fun goBack() {
        requireBaseActivity().navigateBack()
    }
}
