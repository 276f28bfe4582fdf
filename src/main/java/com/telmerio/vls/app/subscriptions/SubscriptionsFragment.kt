/*
 * Shows the account's subscription periods in two sections, current-or-future and past history,
 * and opens a details screen on tap. The adapter and its section filters are built once in
 * onCreate and survive view recreation. onViewCreated wires the list to the adapter, and
 * onDestroyView releases it. The presenter is asked to load only while dataLoaded is false, and it
 * reports back through the SubscriptionsView methods, which set or clear that flag.
 */
package com.telmerio.vls.app.subscriptions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.widget.LoadingBar
import com.telmerio.vls.app.subscriptions.details.SubscriptionActivity
import com.telmerio.vls.bruxelles.R
import app.intent.setHasValidBatterySubscription
import app.intent.setSubscriptionPeriod
import sections.SectionDecoration
import sections.SectionFilter
import sections.TransactionSection
import javax.inject.Inject

internal class SubscriptionsFragment : SubscriptionsFragmentBase(), SubscriptionsView {

    @Inject
    lateinit var presenter: PresenterContract

    private lateinit var adapter: SubscriptionsAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super.onAttach; presenter is lateinit, so it must already be injected here or
        // this line throws.
        attachPresenter(presenter, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Skipping the load when a list was already shown means a recreated view reuses the
        // adapter's items. After showError the flag is false, so the next view creation tries
        // again.
        if (!dataLoaded) {
            presenter.onStart()
        }
    }

    private fun setupAdapter() {
        val context = requireBaseActivity()
        adapter = SubscriptionsAdapter()

        // The first section uses the default TransactionSection and takes items that are current
        // or future.
        adapter.addSection(object : SectionFilter<PeriodItem>() {
            override fun createSection(item: PeriodItem): TransactionSection {
                return TransactionSection()
            }

            override fun accepts(item: PeriodItem): Boolean {
                return item.isCurrent || item.isFuture
            }
        })

        // Past items go to a second section, built with 2 and the history title.
        adapter.addSection(object : SectionFilter<PeriodItem>() {
            override fun createSection(item: PeriodItem): TransactionSection {
                return TransactionSection(
                    2,
                    context.getString(R.string.subscription_history)
                )
            }

            override fun accepts(item: PeriodItem): Boolean {
                return item.isPast
            }
        })
        // The battery flag is read from the presenter at tap time, so it reflects the last loaded
        // list, or false if none has arrived yet.
        adapter.setOnItemClickListener { _, periodItem: PeriodItem, _ ->
            val details = Intent(context, SubscriptionActivity::class.java)
            details.setSubscriptionPeriod(periodItem)
            details.setHasValidBatterySubscription(presenter.hasBatterySubscription)
            startActivity(details)
        }
    }

    private fun setupRecyclerView() {
        val context = requireBaseActivity()
        requireView().findViewById<RecyclerView>(R.id.subscriptionsList).apply {
            addItemDecoration(SectionDecoration(context))
            setHasFixedSize(true)
            // Inside apply, a bare adapter refers to the RecyclerView's own property, so the
            // fragment's field needs the qualified this.
            adapter = this@SubscriptionsFragment.adapter
        }
    }

    override fun showSubscriptions(items: List<PeriodItem>) {
        adapter.setItems(items)
        dataLoaded = true
    }

    override fun showError(error: Throwable) {
        // Once the view is gone, these safe calls find no LoadingBar and do nothing.
        view?.findViewById<LoadingBar>(R.id.loadingBar)?.showError(error)
        dataLoaded = false
    }

    override fun showLoading() {
        view?.findViewById<LoadingBar>(R.id.loadingBar)?.show()
    }

    override fun hideLoading() {
        view?.findViewById<LoadingBar>(R.id.loadingBar)?.hide()
    }

    override fun onDestroyView() {
        // The adapter outlives the view: the old list lets it go.
        requireView().findViewById<RecyclerView>(R.id.subscriptionsList).adapter = null
        super.onDestroyView()
    }
}
