/*
 * Shows the subscriptions that can be renewed and sends the chosen period down one of two paths.
 * If its renewal details require a new subscription, a loading screen is shown, and
 * SubscribeActivity starts two seconds later carrying the offer, the period and a self-care
 * marker. Otherwise the renew detail screen opens with the period in a bundle. navigationPending
 * and popToList are shared by onSubscriptionSelected, the delayed launch and onResume. On resume
 * they decide whether to navigate up or to pop back to selfCareListFragment. The presenter is
 * attached in onAttach, and the view cache is cleared when the view is destroyed.
 */
package com.telmerio.vls.app.selfcare.subscription.renew

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.findNavController
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.vls.app.subscribe.SubscribeActivity
import com.telmerio.vls.bruxelles.R
import app.intent.NavigationUtils
import app.intent.markComeFromSelfcare
import app.intent.putPeriodItem
import app.intent.setOffer
import app.intent.setSubscriptionPeriod
import dagger.hilt.android.AndroidEntryPoint
import subscriptionrenew.SubscriptionRenewPresenter
import subscriptionrenew.SubscriptionRenewView
import javax.inject.Inject

/**
 * Fragment for selecting a subscription to renew.
 * After selection, navigates to the renew detail screen or launches the subscribe flow.
 */
@AndroidEntryPoint(SelfCareSubscriptionRenewBaseFragment::class)
class SelfCareSubscriptionRenewListFragment : Hilt_SelfCareSubscriptionRenewListFragment(), SubscriptionRenewView {

    @Inject
    override lateinit var presenter: SubscriptionRenewPresenter

    /**
     * Set by onSubscriptionSelected and by the delayed SubscribeActivity launch, which does not
     * touch popToList, and cleared in onResume before it navigates.
     */
    private var navigationPending = false
    private var popToList = false

    /**
     * A tap sets no flag itself; only the delayed launch may later set navigationPending.
     */
    override val subscriptionClickListener: (View, PeriodItem, Int) -> Unit = { _, item, _ ->
        handleRenewSelection(item)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is attached after super.onAttach, where Hilt injects the lateinit field.
        attachPresenter(presenter, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationPending = false
        popToList = false
    }

    override fun onResume() {
        super.onResume()
        // A tap on a period that needs a new subscription sets only navigationPending, so the next
        // resume calls navigateUp. A selection through onSubscriptionSelected also sets popToList,
        // so the next resume pops to selfCareListFragment instead.
        if (navigationPending) {
            navigationPending = false
            if (popToList) {
                popToList = false
                findNavController().popBackStack(R.id.selfCareListFragment, false)
            } else {
                findNavController().navigateUp()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.title.text = getString(R.string.selfcare_subscription_renew)
        binding.description.text = getString(R.string.selfcare_subscription_renew_list)
        binding.selectionTitle.text = getString(R.string.selfcare_subscription_renew_selection_title)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onSubscriptionSelected(periodItem: PeriodItem) {
        navigationPending = true
        // popToList stays true until onResume consumes it, whichever branch handleRenewSelection
        // then takes.
        popToList = true
        handleRenewSelection(periodItem)
    }

    private fun handleRenewSelection(period: PeriodItem) {
        val renewalDetails = period.subscription.renewalDetails
        // A null renewalDetails, or one with isNewSubscriptionRequired false, leads to the renew
        // detail screen; only a true flag starts the subscribe flow.
        if (renewalDetails != null && renewalDetails.isNewSubscriptionRequired) {
            val loadingBundle = Bundle()
            // The loading title is passed under the literal key ARG_LOADING_TITLE.
            loadingBundle.putString("ARG_LOADING_TITLE", getString(R.string.selfcare_subscription_renew_subscription_loading))
            NavigationUtils.navigate(
                findNavController(),
                R.id.action_SelfCareSubscriptionRenewDetailFragment_to_loading,
                loadingBundle
            )

            // SubscribeActivity starts 2000 ms (2 s) after the loading screen is shown, on the main
            // thread; a fragment detached by then starts nothing.
            Handler(Looper.getMainLooper()).postDelayed({
                if (activity != null) {
                    // navigationPending is set before SubscribeActivity starts, so the resume that
                    // follows the user's return performs the pending navigation.
                    navigationPending = true
                    val intent = Intent(requireBaseActivity(), SubscribeActivity::class.java).apply {
                        // SubscribeActivity receives the period's offer, the period itself and the
                        // self-care marker through the intent extras.
                        setOffer(period.offer)
                        setSubscriptionPeriod(period)
                        markComeFromSelfcare()
                    }
                    startActivity(intent)
                }
            }, 2000)
        } else {
            val bundle = Bundle()
            bundle.putPeriodItem(period)
            // The renew detail screen receives the selected period in the bundle, in the same way
            // as the change detail screen.
            NavigationUtils.navigate(findNavController(), R.id.action_SelfCareSubscriptionRenewFragment_to_RenewDetail, bundle)
        }
    }

    override fun clearViewCache() {
        // Views cached for the destroyed hierarchy are dropped along with it.
        viewCache.clear()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
}
