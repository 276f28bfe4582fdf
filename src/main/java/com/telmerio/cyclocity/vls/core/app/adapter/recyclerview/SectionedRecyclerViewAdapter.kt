package com.telmerio.cyclocity.vls.core.app.adapter.recyclerview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import sections.SectionFilter
import sections.TransactionSection

/**
 * A list of items grouped in sections, in the order the sections were added: each item goes to the
 * first section that accepts it, sorted by [compare] within it, under a header made from the
 * section's first item. Empty sections and items no section accepts are left out.
 */
abstract class SectionedRecyclerViewAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val filters = mutableListOf<SectionFilter<T>>()

    /** The rows: a [TransactionSection] header, then its items. */
    private var rows: List<Pair<TransactionSection, T?>> = emptyList()

    private var onItemClick: ((View, T, Int) -> Unit)? = null

    abstract fun compare(lhs: T, rhs: T): Int

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemHolder

    abstract fun onCreateSectionViewHolder(parent: ViewGroup, viewType: Int): SectionHolder

    fun addSection(filter: SectionFilter<T>) {
        filters.add(filter)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(items: List<T>) {
        val sorted = items.sortedWith(::compare)
        rows = sorted.groupBy { item -> filters.indexOfFirst { it.accepts(item) } }
            .filterKeys { it >= 0 }
            .toSortedMap()
            .flatMap { (index, sectionItems) ->
                val section = filters[index].createSection(sectionItems.first())
                listOf(section to null) + sectionItems.map { section to it }
            }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (View, T, Int) -> Unit) {
        onItemClick = listener
    }

    fun inflateView(@LayoutRes layout: Int, parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position].second == null) SECTION else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == SECTION) onCreateSectionViewHolder(parent, viewType) else onCreateItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, item) = rows[position]
        if (item == null) {
            (holder as SectionedRecyclerViewAdapter<*>.SectionHolder).bindSection(section)
        } else {
            @Suppress("UNCHECKED_CAST")
            (holder as SectionedRecyclerViewAdapter<T>.ItemHolder).bindItem(item, position, section)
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
