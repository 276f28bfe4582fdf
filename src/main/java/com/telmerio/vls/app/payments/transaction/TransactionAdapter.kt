/*
 * Shows transactions in a sectioned list: each row gets a transaction's day and month, offer name,
 * amount and a status label with its matching colour, and each section header gets its section's
 * name. compareItems sets the item order, the two create methods inflate the row and header
 * layouts into holders, and the holders' bind methods fill in those layouts.
 */
package com.telmerio.vls.app.payments.transaction

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.SectionedRecyclerViewAdapter
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import com.telmerio.vls.app.payments.InvoiceLabelMapper
import com.telmerio.vls.bruxelles.R
import formatting.TransactionFormatter
import sections.TransactionSection

class TransactionAdapter : SectionedRecyclerViewAdapter<Transaction>() {

    /**
     * Comparing rhs to lhs gives descending dates, so a transaction dated 12.03 sorts before one
     * dated 05.03, and equal dates give 0.
     */
    override fun compareItems(lhs: Transaction, rhs: Transaction): Int =
        rhs.date
            .compareTo(lhs.date)

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder =
        TransactionViewHolder(
            view = inflateView(R.layout.transaction_item, parent)
        )

    override fun onCreateSectionViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder =
        SectionViewHolder(
            view = inflateView(R.layout.section_item, parent)
        )

    inner class TransactionViewHolder(view: View) : ItemHolder(view) {
        override fun bindItem(
            item: Transaction,
            position: Int,
            section: TransactionSection
        ) {
            with(itemView) {
                // Only day and month are shown, as in 05.03; the row shows no year.
                findViewById<TextView>(R.id.transactionDate).text =
                    TransactionFormatter.format(item.date, "dd.MM")
                // A transaction without an offer sets null text, which a TextView shows as empty.
                findViewById<TextView>(R.id.transactionOffer).text = item.offer?.name
                findViewById<TextView>(R.id.transactionAmount).text = TransactionFormatter.formatAmount(item.amount)
                // The status picks both a label resource and a colour resource; the colour
                // resource is turned into an actual colour value through the view's own context.
                findViewById<TextView>(R.id.transactionStatus).also { statusView ->
                    statusView.setText(InvoiceLabelMapper.getStatusLabelRes(item.status))
                    statusView.setTextColor(
                        ContextCompat.getColor(
                            statusView.context,
                            InvoiceLabelMapper.getStatusColorRes(item.status)
                        )
                    )
                }
            }
        }
    }

    inner class SectionViewHolder(view: View) : SectionHolder(view) {
        override fun bindSection(section: TransactionSection) {
            with(itemView) {
                // The header shows only the section's name.
                findViewById<TextView>(R.id.sectionTitle).text = section.name
            }
        }
    }
}
