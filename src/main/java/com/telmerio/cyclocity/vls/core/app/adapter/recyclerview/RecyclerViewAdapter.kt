/*
 * submitItems sorts and stores a new list, clears the selection and redraws everything. Each bound
 * row's click first updates the single selection, redrawing the old and new rows, and then calls
 * the listener.
 */
package com.telmerio.cyclocity.vls.core.app.adapter.recyclerview

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that keeps its items sorted by [compare], reports item taps and, in
 * [SelectionMode.SINGLE], selects the item tapped.
 */
abstract class RecyclerViewAdapter<T> : RecyclerView.Adapter<RecyclerViewAdapter<T>.ItemViewHolder>() {

    var items: List<T> = emptyList()
        private set

    private var onItemClick: ((View, T, Int) -> Unit)? = null

    /**
     * Changing the mode leaves the current selections in place.
     */
    var selectionMode = SelectionMode.NONE

    /** The selected positions; a new list clears them. */
    protected val selectedPositions = mutableSetOf<Int>()

    abstract fun compare(lhs: T, rhs: T): Int

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(items: List<T>) {
        // sortedWith returns a new list and is stable, so items that compare equal keep their
        // input order.
        this.items = items.sortedWith(::compare)
        // The positions refer to the old order, so they would point at other items.
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (View, T, Int) -> Unit) {
        onItemClick = listener
    }

    fun hasSelectedItems() = selectedPositions.isNotEmpty()

    /** Runs [action] with (first position, count, payload) on each change of the items or the selection. */
    fun doOnDataSetChanged(action: (Int, Int, Any?) -> Unit) = registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        // itemCount here is the adapter's size, so a full refresh arrives as (0, size, null).
        override fun onChanged() = action(0, itemCount, null)

        // notifyItemChanged(3) arrives here as (3, 1, null), so a selection change reaches action
        // once for each redrawn row.
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = action(positionStart, itemCount, payload)
    })

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)
        holder.itemView.setOnClickListener {
            // Tapping a row that is already selected changes nothing, so a row is never deselected
            // this way.
            if (selectionMode == SelectionMode.SINGLE && position !in selectedPositions) {
                val previous = selectedPositions.toList()
                selectedPositions.clear()
                selectedPositions.add(position)
                previous.forEach(::notifyItemChanged)
                notifyItemChanged(position)
            }
            // Runs in every mode, after the selection has been updated.
            onItemClick?.invoke(it, item, position)
        }
    }

    abstract inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T, position: Int)
    }
}
