/*
 * Shows a list of subscription periods that a subclass fills through its presenter. The view
 * binding is created in onCreateView; onViewCreated wires the click listener and adapter, then
 * asks the presenter to load, which answers through showSubscriptions. The presenter is disposed
 * when the view goes.
 */
package com.telmerio.vls.app.selfcare.subscription.change

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.app.subscriptions.SubscriptionsAdapter
import com.telmerio.vls.databinding.FragmentSelfCareSubscriptionListBinding
import sections.SectionFilter
import sections.TransactionSection
import subscriptionchange.SelfCareSubscriptionChangePresenter
import subscriptionchange.SubscriptionChangeView
import views.setVisible

/**
 * A self-care list of periods under a title, a description and the list's own title; the
 * presenter loads them once the view exists.
 */
abstract class SelfCareSubscriptionChangeBaseFragment : BaseFragment(), SubscriptionChangeView {

    abstract val presenter: SelfCareSubscriptionChangePresenter

    /**
     * Receives the clicked row's view, its period and its position.
     */
    abstract val subscriptionClickListener: (View, PeriodItem, Int) -> Unit

    /**
     * Only set from onCreateView on; reading it earlier throws
     * UninitializedPropertyAccessException, and showSubscriptions depends on it.
     */
    lateinit var binding: FragmentSelfCareSubscriptionListBinding

    /**
     * The adapter belongs to the fragment, so it keeps its items across view recreation. Its only
     * filter accepts every period, so none is left out of the sections.
     */
    private val adapter = SubscriptionsAdapter().apply {
        addSection(object : SectionFilter<PeriodItem>() {
            override fun accepts(item: PeriodItem) = true

            override fun createSection(item: PeriodItem) = TransactionSection()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelfCareSubscriptionListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.setOnItemClickListener(subscriptionClickListener)
        binding.list.adapter = adapter
        // Loading starts only after the listener and adapter are in place, so the first results
        // have somewhere to go.
        presenter.loadData()
    }

    override fun showSubscriptions(items: List<PeriodItem>) {
        adapter.setItems(items)
        // The empty text shows only when the list has zero periods and is hidden otherwise.
        binding.emptyText.setVisible(items.isEmpty())
    }

    override fun onDestroyView() {
        // The presenter is disposed before the base teardown, so its running work stops while the
        // view still exists.
        presenter.dispose()
        super.onDestroyView()
    }

    abstract fun clearViewCache()
}
