package com.telmerio.vls.app.payments.transaction

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.SectionedAdapter
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import com.telmerio.vls.ViewIds
import com.telmerio.vls.app.payments.InvoiceLabelMapper
import com.telmerio.vls.bruxelles.R
import formatting.Formatters.TransactionFormatter
import sections.Section

class TransactionAdapter : SectionedAdapter<Transaction>() {

    /**
     * rhs is compared to lhs, reversing the natural order, so newer dates come first. A
     * transaction on 12.05 is listed before one on 03.05.
     */
    override fun compareItems(lhs: Transaction, rhs: Transaction): Int =
        rhs.date
            .compareTo(lhs.date)

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder =
        TransactionViewHolder(
            view = inflate(R.layout.transaction_item, parent)
        )

    override fun onCreateSectionViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder =
        SectionViewHolder(
            view = inflate(R.layout.section_item, parent)
        )

    inner class TransactionViewHolder(view: View) : ItemHolder(view) {
        override fun bindItem(
            item: Transaction,
            position: Int,
            section: Section
        ) {
            with(itemView) {
                findViewById<TextView>(ViewIds.transactionDate).text =
                    TransactionFormatter.formatDate(item.date, "dd.MM")
                // A transaction without an offer gets null text, which a TextView shows as empty.
                findViewById<TextView>(ViewIds.transactionOffer).text = item.offer?.name
                findViewById<TextView>(ViewIds.transactionAmount).text = TransactionFormatter.formatAmount(item.amount)
                // Label and colour both come from item.status, so the text and its colour always
                // match the same status.
                findViewById<TextView>(ViewIds.transactionStatus).also { statusView ->
                    statusView.setText(InvoiceLabelMapper.getStatusLabelRes(item.status))
                    statusView.setTextColor(
                        ContextCompat.c(
                            statusView.context,
                            InvoiceLabelMapper.getStatusColorRes(item.status)
                        )
                    )
                }
            }
        }
    }

    inner class SectionViewHolder(view: View) : SectionHolder(view) {
        override fun bindSection(section: Section) {
            with(itemView) {
                findViewById<TextView>(ViewIds.sectionTitle).text = section.title
            }
        }
    }
}
