/*
 * Lists the account's sales as numbered text rows. The subclass provides the presenter, the empty
 * message and the listener. onViewCreated wires the adapter and empty text, then starts loading,
 * and results arrive through showSales. The presenter is disposed with the view.
 */
package com.telmerio.vls.app.selfcare.subscription.proof

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.RecyclerViewAdapter
import com.telmerio.cyclocity.vls.domain.model.invoices.Sale
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentSelfCareSubscriptionListBinding
import mvp.BasePresenter
import sales.SaleListener
import views.setVisible

/**
 * A self-care list of the account's sales; [emptyMessageRes] shows when there is none.
 */
abstract class SelfCareSubscriptionProofBaseFragment : BaseFragment() {

    abstract val presenter: BasePresenter

    abstract val emptyMessageRes: Int

    abstract val saleListener: SaleListener

    lateinit var binding: FragmentSelfCareSubscriptionListBinding

    /**
     * Every pair of sales compares as equal, so the comparison imposes no order among them. Each
     * row is a self_care_row whose root must be a TextView for the cast in bind.
     */
    private val adapter = object : RecyclerViewAdapter<Sale>() {
        override fun compare(lhs: Sale, rhs: Sale) = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            object : ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.self_care_row, parent, false)) {
                override fun bind(item: Sale, position: Int) {
                    (itemView as TextView).text = itemView.context.getString(R.string.selfcare_sale, position + 1, item.nature.name)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelfCareSubscriptionListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the sale reaches the listener; the clicked view and position are dropped.
        adapter.setOnItemClickListener { _, sale, _ -> saleListener.onSaleSelected(sale) }
        binding.list.adapter = adapter
        // The empty message is set before loading, so it is ready when an empty result makes it
        // visible.
        binding.emptyText.setText(emptyMessageRes)
        presenter.loadData()
    }

    fun showSales(sales: List<Sale>) {
        adapter.submitItems(sales)
        // Visible only when the submitted list is empty.
        binding.emptyText.setVisible(sales.isEmpty())
    }

    override fun onDestroyView() {
        presenter.dispose()
        super.onDestroyView()
    }

    abstract fun clearViewCache()
}
