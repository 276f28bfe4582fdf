/*
 * Shows one period's detail from the fragment arguments. The offer name is filled in at once, the
 * presenter then loads the statuses and reports them through onSubscriptionStatusChanged, and
 * subclasses may append footer views. The presenter is disposed with the view.
 */
package com.telmerio.vls.app.selfcare.subscription.change.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.intent.getPeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import selfcarebase.OfferBaseView
import selfcarebase.SelfCareBasePresenterContract

/**
 * A period from the arguments: its offer, then its statuses once the presenter has loaded them,
 * and the footers that the screen adds.
 */
abstract class SelfCareSubscriptionChangeDetailBaseFragment : BaseFragment(), OfferBaseView {

    abstract val presenter: SelfCareBasePresenterContract

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_self_care_change_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws IllegalStateException when the fragment was opened without
        // arguments.
        val period = requireArguments().getPeriodItem()
        view.findViewById<TextView>(R.id.offerName).text = period.offer.name
        presenter.loadSubscriptionDetails(period)
    }

    override fun onSubscriptionStatusChanged(subscriptionStatus: List<SubscriptionStatus>, period: PeriodItem) {
        // joinToString uses its default ", " separator, so statuses named A and B read "A, B"; an
        // empty list gives an empty text.
        requireView().findViewById<TextView>(R.id.statuses).text = subscriptionStatus.joinToString { it.status.name }
    }

    /**
     * Footers stack in call order. This needs a created view, because requireView throws before
     * onCreateView or after onDestroyView.
     */
    fun addFooter(footer: View) {
        requireView().findViewById<LinearLayout>(R.id.footer).addView(footer)
    }

    override fun onDestroyView() {
        presenter.dispose()
        super.onDestroyView()
    }

    abstract fun clearViewCache()
}
