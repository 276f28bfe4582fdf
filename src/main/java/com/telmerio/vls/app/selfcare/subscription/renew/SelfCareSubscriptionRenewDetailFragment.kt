/*
 * Shows the period passed in the arguments with its end date. Renew first navigates to the loading
 * screen, then, two seconds later, starts the subscribe activity with the offer, the period and
 * the self-care mark.
 */
package com.telmerio.vls.app.selfcare.subscription.renew

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.intent.getPeriodItem
import app.intent.markComeFromSelfcare
import app.intent.setOffer
import app.intent.setSubscriptionPeriod
import com.telmerio.vls.app.subscribe.SubscribeActivity
import com.telmerio.vls.bruxelles.R
import formatting.TransactionFormatter

/**
 * The period to renew; renewing shows the loading screen, then the subscribe flow for its offer.
 */
class SelfCareSubscriptionRenewDetailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reads the period at view creation; a missing argument makes requireArguments throw.
        val period = requireArguments().getPeriodItem()
        val view = inflater.inflate(R.layout.fragment_self_care_renew_detail, container, false)
        view.findViewById<TextView>(R.id.offerName).text = period.offer.name
        view.findViewById<TextView>(R.id.endDate).text =
            TransactionFormatter.formatDate(period.period.endDate, "dd.MM.yyyy")
        view.findViewById<View>(R.id.renewButton).setOnClickListener {
            // Captured now, so the delayed start uses this activity reference instead of asking a
            // fragment that may have left the screen by then.
            val activity = requireActivity()
            findNavController().navigate(R.id.action_SelfCareSubscriptionRenewDetailFragment_to_loading,
                bundleOf("ARG_LOADING_TITLE" to getString(R.string.selfcare_subscription_renew_subscription_loading)))
            // Posted on the main looper for 2000 ms, during which the loading screen is showing.
            Handler(Looper.getMainLooper()).postDelayed({
                activity.startActivity(Intent(activity, SubscribeActivity::class.java).apply {
                    setOffer(period.offer)
                    setSubscriptionPeriod(period)
                    markComeFromSelfcare()
                })
            }, 2000)
        }
        return view
    }
}
