/*
 * Callback that receives a MapItem.ItineraryItem when one is selected.
 */
package app.map

import com.telmerio.vls.app.map.model.MapItem

interface ItineraryItemListener {
    fun onItineraryItemSelected(item: MapItem.ItineraryItem)
}
