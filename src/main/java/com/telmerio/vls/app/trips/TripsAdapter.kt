/*
 * Lists trips as trip_item rows, each showing a formatted start date and a duration string.
 */
package com.telmerio.vls.app.trips

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.RecyclerViewAdapter
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.vls.bruxelles.R
import formatting.TransactionFormatter

/**
 * The trips, newest first; a trip without a start date comes last.
 */
class TripsAdapter : RecyclerViewAdapter<Trip>() {

    /**
     * The arguments are swapped to sort in descending order. For lhs at 10:00 and rhs at 12:00 the
     * result is positive, so the 12:00 trip comes first. compareValues ranks null below any date,
     * and after the swap this puts trips with no start date last.
     */
    override fun compare(lhs: Trip, rhs: Trip) = compareValues(rhs.startDate, lhs.startDate)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder =
        TripViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.trip_item, parent, false))

    inner class TripViewHolder(view: View) : ItemViewHolder(view) {
        private val date: TextView = view.findViewById(R.id.trip_date)
        private val duration: TextView = view.findViewById(R.id.trip_duration)

        override fun bind(item: Trip, position: Int) {
            // A missing start date or duration sets that text to null, which leaves the field
            // empty rather than showing a placeholder.
            date.text = item.startDate?.let { TransactionFormatter.Default.format(it) }
            duration.text = item.durationInMinutes?.let { itemView.context.getString(R.string.trip_duration, it) }
        }
    }
}
