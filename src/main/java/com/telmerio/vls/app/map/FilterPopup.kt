/*
 * Builds one checkbox per Filter.Type into a vertical layout held by a focusable PopupWindow that
 * drops down under the anchor. Each change is reported with the full current selection. The
 * selection can be saved to a Bundle and restored from one. The contract's features decide whether
 * the banking box is visible.
 */
package com.telmerio.vls.app.map

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.view.ViewGroup
import com.telmerio.vls.app.map.model.Filter
import com.telmerio.vls.bruxelles.R
import config.Features
import views.setVisible

/**
 * The map's filter choices, under [anchor]: stations, banking stations (when the contract filters
 * stations) and parks. Stations and parks are chosen at first.
 */
class FilterPopup(activity: Activity, private val anchor: View) {

    /**
     * Keyed in enum order, so the rows and selected() follow STATIONS, BANKING_STATIONS, PARKS.
     * Every type needs an entry in LABELS, or getValue throws.
     */
    private val boxes = Filter.Type.values().associateWith { type ->
        CheckBox(activity).apply {
            text = activity.getString(LABELS.getValue(type))
            isChecked = type != Filter.Type.BANKING_STATIONS
        }
    }
    private val popup = PopupWindow(
        LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.color.on_brand)
            boxes.values.forEach(::addView)
        },
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
    )

    fun applyFeatures(features: Features) {
        // Hiding the box leaves its checked state as it is, so a hidden box that is checked still
        // counts in selected().
        boxes.getValue(Filter.Type.BANKING_STATIONS).setVisible(features.isStationFilterEnabled)
    }

    /**
     * [listener] gets the box changed, every chosen type and whether the box is now checked.
     */
    fun setOnFiltersChangedListener(listener: (Filter.Type, List<Filter.Type>, Boolean) -> Unit) {
        // Each box reports its own type, and the selection list is read at the moment of the
        // change.
        boxes.forEach { (type, box) ->
            box.setOnCheckedChangeListener { _, checked -> listener(type, selected(), checked) }
        }
    }

    fun toggle() {
        if (popup.isShowing) popup.dismiss() else popup.showAsDropDown(anchor)
    }

    fun dismiss() = popup.dismiss()

    fun saveState(outState: Bundle) {
        outState.putSerializable(KEY_FILTERS, ArrayList(selected()))
    }

    /**
     * A null bundle, or one with no saved list, keeps the current boxes. Setting isChecked here
     * fires a box's listener, if one is already set, for each box whose state flips.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val chosen = savedInstanceState?.getSerializable(KEY_FILTERS) as? List<Filter.Type> ?: return
        boxes.forEach { (type, box) -> box.isChecked = type in chosen }
    }

    /**
     * Empty when every box is unchecked.
     */
    private fun selected() = boxes.filterValues { it.isChecked }.keys.toList()

    private companion object {
        const val KEY_FILTERS = "STATE_MAP_FILTERS"
        val LABELS = mapOf(
            Filter.Type.STATIONS to R.string.filter_stations,
            Filter.Type.BANKING_STATIONS to R.string.filter_banking_stations,
            Filter.Type.PARKS to R.string.filter_parks
        )
    }
}
