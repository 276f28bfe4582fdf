/*
 * Shows the detail of a subscription change and adds a footer once the presenter delivers an
 * offer. An offer with at least one item gets the OK footer, whose title includes the contract
 * name from the injected SignInBehavior. An offer with no items gets the KO footer, whose close
 * button ends the hosting activity with RESULT_OK. Status changes go to the base class first and
 * are then forwarded to the presenter for display, while onStatusLoaded does nothing.
 */
package com.telmerio.vls.app.selfcare.subscription.change.detail

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import config.SignInBehavior
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentSelfCareChangeSubscriptionDetailKoBinding
import com.telmerio.vls.databinding.FragmentSelfCareChangeSubscriptionDetailOkBinding
import app.selfcare.change.SelfCareOfferView
import app.selfcare.change.SelfCareSubscriptionChangePresenterContract
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(SelfCareSubscriptionChangeDetailBaseFragment::class)
class SelfCareSubscriptionChangeDetailFragment : Hilt_SelfCareSubscriptionChangeDetailFragment(), SelfCareOfferView {

    @Inject
    override lateinit var presenter: SelfCareSubscriptionChangePresenterContract

    @Inject
    lateinit var behavior: SignInBehavior

    override fun showOffer(offer: Offer) {
        // The inflater is taken from the hosting activity's context system service, so the footer
        // is inflated with that activity's context.
        val inflater = LayoutInflater.from(activity).context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // orEmpty turns null items into an empty list, so items = null or [] selects the KO
        // footer, and a list with one or more items selects the OK footer.
        val subscribeEnabled = offer.items.orEmpty().isNotEmpty()

        val footer: ViewBinding = when {
            subscribeEnabled -> FragmentSelfCareChangeSubscriptionDetailOkBinding
                .inflate(inflater).apply {
                    // The contract name from the injected sign-in behavior fills the format
                    // argument of the title string.
                    title.text = getString(R.string.selfcare_subscription_change_ok_title, behavior.contract.name)
                }
            else -> FragmentSelfCareChangeSubscriptionDetailKoBinding
                .inflate(inflater).apply {
                    closeButton.setOnClickListener {
                        // Closing ends the whole hosting activity instead of popping this
                        // fragment.
                        closeWithResult()
                    }
                }
        }

        // Both footer bindings are handed over through their root view, so addFooter never needs
        // to know which variant was chosen.
        addFooter(footer.root)
    }

    override fun onSubscriptionStatusChanged(
        subscriptionStatus: List<SubscriptionStatus>,
        period: PeriodItem
    ) {
        // The base handling runs first, and then the presenter receives the same status list and
        // period.
        super.onSubscriptionStatusChanged(subscriptionStatus, period)
        presenter.showSubscriptionStatuses(subscriptionStatus, period)
    }

    /**
     * Nothing happens on load; statuses reach this screen only through
     * onSubscriptionStatusChanged.
     */
    override fun onStatusLoaded(loaded: Boolean, subscriptionStatus: List<SubscriptionStatus>) {
    }

    private fun closeWithResult() {
        // setResult has to come before finish, or the result is not delivered to the calling
        // activity.
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViewCache() {
        viewCache.clear()
    }
}
