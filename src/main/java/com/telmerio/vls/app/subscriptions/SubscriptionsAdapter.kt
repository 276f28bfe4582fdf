/*
 * Renders subscription periods as a sectioned list. The base adapter calls the two factory methods
 * to inflate item and section rows, compareItems to order items, and each holder's bind method to
 * fill its row. The sections come from filters that the fragment adds; this class only draws them.
 */
package com.telmerio.vls.app.subscriptions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.SectionedRecyclerViewAdapter
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.vls.bruxelles.R
import formatting.TransactionFormatter
import sections.TransactionSection

class SubscriptionsAdapter : SectionedRecyclerViewAdapter<PeriodItem>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(inflateView(R.layout.subscription_item, parent))
    }

    override fun onCreateSectionViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        return SectionViewHolder(inflateView(R.layout.section_item, parent))
    }

    /**
     * Comparing rhs to lhs reverses the natural order, so a period with a later end date compares
     * as smaller. If lhs ends before rhs, the result is positive and lhs goes after rhs, so the
     * newest end date comes first.
     */
    override fun compareItems(lhs: PeriodItem, rhs: PeriodItem): Int {
        return rhs.period.endDate.compareTo(lhs.period.endDate)
    }

    inner class ItemViewHolder(view: View) : ItemHolder(view) {

        /**
         * The subscription number goes through a string resource with a format argument. Both
         * dates share the day.month.year pattern.
         */
        override fun bindItem(item: PeriodItem, position: Int, section: TransactionSection) {
            val period = item.period
            itemView.findViewById<TextView>(R.id.offerName).text = item.offer.name
            itemView.findViewById<TextView>(R.id.subscriptionNumber).text = itemView.context.getString(
                R.string.subscription_number,
                item.subscription.number
            )
            itemView.findViewById<TextView>(R.id.startDate).text =
                TransactionFormatter.formatDate(period.startDate, "dd.MM.yyyy")
            itemView.findViewById<TextView>(R.id.endDate).text =
                TransactionFormatter.formatDate(period.endDate, "dd.MM.yyyy")
        }
    }

    inner class SectionViewHolder(view: View) : SectionHolder(view) {

        override fun bindSection(section: TransactionSection) {
            itemView.findViewById<TextView>(R.id.sectionTitle).text = section.name
        }
    }
}
