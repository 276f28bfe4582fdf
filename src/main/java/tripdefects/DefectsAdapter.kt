/*
 * A single-choice list using the platform's simple_list_item_single_choice row, whose root is a
 * CheckedTextView, which is why bind can cast itemView. The check marks follow the base adapter's
 * selectedPositions.
 */
package tripdefects

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.RecyclerViewAdapter
import models.Defect

/**
 * The defects in the back end's order, each a choice; the chosen one is [selectedDefect].
 */
class DefectsAdapter : RecyclerViewAdapter<Defect>() {

    /** Throws NoSuchElementException while nothing is selected. */
    val selectedDefect: Defect
        get() = items[selectedPositions.first()]

    /**
     * Every pair compares equal, so no defect is ranked above another.
     */
    override fun compare(lhs: Defect, rhs: Defect) = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefectViewHolder = DefectViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_single_choice, parent, false)
    )

    inner class DefectViewHolder(view: View) : ItemViewHolder(view) {
        override fun bind(item: Defect, position: Int) {
            (itemView as CheckedTextView).apply {
                text = item.name
                // The check is recomputed on every bind, so a recycled row never keeps another
                // position's mark.
                isChecked = position in selectedPositions
            }
        }
    }
}
