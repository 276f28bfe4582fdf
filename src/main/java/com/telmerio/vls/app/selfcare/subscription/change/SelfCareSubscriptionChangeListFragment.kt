/*
 * Shows the list of subscriptions that can be changed and opens the change detail screen for the
 * chosen period, passing the PeriodItem in a navigation bundle. A tap goes straight to the detail
 * screen, while a selection reported through onSubscriptionSelected also sets navigationPending
 * and popToList. Those two flags are shared with onResume: when the fragment resumes with a
 * pending navigation, it leaves the screen by popping back to selfCareListFragment. The presenter
 * is attached in onAttach, and the view cache is emptied when the view is destroyed.
 */
package com.telmerio.vls.app.selfcare.subscription.change

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.vls.bruxelles.R
import app.intent.NavigationUtils
import app.intent.putPeriodItem
import dagger.hilt.android.AndroidEntryPoint
import subscriptionchange.SelfCareSubscriptionChangePresenter
import javax.inject.Inject

/**
 * Fragment for selecting a subscription to change.
 * After selection, navigates to the change detail screen.
 */
@AndroidEntryPoint(SelfCareSubscriptionChangeBaseFragment::class)
class SelfCareSubscriptionChangeListFragment : Hilt_SelfCareSubscriptionChangeListFragment() {

    @Inject
    override lateinit var presenter: SelfCareSubscriptionChangePresenter

    /**
     * Set only in onSubscriptionSelected and consumed in onResume, where it is cleared before any
     * navigation so that a second resume does nothing.
     */
    private var navigationPending = false
    private var popToList = false

    /**
     * A tap sets neither flag, so returning from the detail screen leaves the user on this list.
     */
    override val subscriptionClickListener: (View, PeriodItem, Int) -> Unit = { _, item, _ ->
        navigateToChangeDetail(item)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is attached after super.onAttach because Hilt fragments inject their
        // fields there; reading the lateinit presenter earlier would throw.
        attachPresenter(presenter, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationPending = false
        popToList = false
    }

    override fun onResume() {
        super.onResume()
        // popBackStack with inclusive false keeps selfCareListFragment and removes every
        // destination above it, including this one.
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
        binding.title.text = getString(R.string.selfcare_subscription_change)
        binding.description.text = getString(R.string.selfcare_subscription_terminate_list)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the hierarchy destroyed here, so they are dropped with it.
        clearViewCache()
    }

    override fun onSubscriptionSelected(periodItem: PeriodItem) {
        // Both flags are set before navigating, so the next onResume pops back to
        // selfCareListFragment instead of showing this list again.
        navigationPending = true
        popToList = true
        navigateToChangeDetail(periodItem)
    }

    private fun navigateToChangeDetail(item: PeriodItem) {
        val bundle = Bundle()
        bundle.putPeriodItem(item)
        NavigationUtils.navigate(findNavController(), R.id.action_SelfCareSubscriptionChangeFragment_to_ChangeDetail, bundle)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
}
