/*
 * setItems flattens the sections into one row list, where a row with no item is a header. The view
 * type, the holder made and the binding all follow from that null test. Clicks report the item and
 * its flat row position.
 */
package com.telmerio.cyclocity.vls.core.app.adapter.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import sections.SectionFilter
import sections.TransactionSection

/**
 * A list in sections: each section, in the order they were added, holds the items that its filter
 * accepts, sorted by [compareItems], under a header row when the section has a name. A section
 * with no items is left out.
 */
abstract class SectionedRecyclerViewAdapter<T : Any> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * T : Any keeps items non-null, so a null item can only mean a header.
     */
    private class Row<T>(val section: TransactionSection, val item: T?)

    /**
     * An item accepted by several filters appears in each of their sections.
     */
    private val filters = mutableListOf<SectionFilter<T>>()
    private var rows = emptyList<Row<T>>()
    private var onItemClick: ((View, T, Int) -> Unit)? = null

    abstract fun compareItems(lhs: T, rhs: T): Int

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemHolder

    abstract fun onCreateSectionViewHolder(parent: ViewGroup, viewType: Int): SectionHolder

    fun addSection(filter: SectionFilter<T>) {
        // Takes effect only at the next setItems.
        filters += filter
    }

    fun setOnItemClickListener(listener: (View, T, Int) -> Unit) {
        onItemClick = listener
    }

    fun setItems(items: List<T>) {
        rows = filters.flatMap { filter ->
            val accepted = items.filter(filter::accepts).sortedWith(::compareItems)
            // The section is made from the first item after sorting; with no accepted item, the
            // filter adds no rows, not even a header.
            val section = accepted.firstOrNull()?.let(filter::createSection) ?: return@flatMap emptyList()
            val header = if (section.name == null) emptyList() else listOf(Row<T>(section, null))
            // For example, a named section A with two items and a nameless B with one give [A
            // header, a1, a2, b1], four rows.
            header + accepted.map { Row(section, it) }
        }
        notifyDataSetChanged()
    }

    fun inflateView(@LayoutRes layout: Int, parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    override fun getItemCount() = rows.size

    /**
     * Only these two view types exist, so onCreateViewHolder needs just this one test.
     */
    override fun getItemViewType(position: Int) = if (rows[position].item == null) SECTION else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == SECTION) onCreateSectionViewHolder(parent, viewType) else onCreateItemViewHolder(parent, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val item = row.item
        if (item == null) {
            (holder as SectionedRecyclerViewAdapter<T>.SectionHolder).bindSection(row.section)
        } else {
            (holder as SectionedRecyclerViewAdapter<T>.ItemHolder).bindItem(item, position, row.section)
            // position counts header rows, so a1 in the example above reports 1, not 0.
            holder.itemView.setOnClickListener { onItemClick?.invoke(it, item, position) }
        }
    }

    abstract inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindItem(item: T, position: Int, section: TransactionSection)
    }

    abstract inner class SectionHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindSection(section: TransactionSection)
    }

    private companion object {
        const val SECTION = 0
        const val ITEM = 1
    }
}
