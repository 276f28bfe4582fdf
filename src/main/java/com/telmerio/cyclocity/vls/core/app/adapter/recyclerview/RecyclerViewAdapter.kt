package com.telmerio.cyclocity.vls.core.app.adapter.recyclerview

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that keeps its items sorted by [compare] and reports item taps.
 */
abstract class RecyclerViewAdapter<T> : RecyclerView.Adapter<RecyclerViewAdapter<T>.ItemViewHolder>() {

    var items: List<T> = emptyList()
        private set

    private var onItemClick: ((View, T, Int) -> Unit)? = null

    abstract fun compare(lhs: T, rhs: T): Int

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(items: List<T>) {
        this.items = items.sortedWith(::compare)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (View, T, Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)
        holder.itemView.setOnClickListener { onItemClick?.invoke(it, item, position) }
    }

    abstract inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T, position: Int)
    }
}
