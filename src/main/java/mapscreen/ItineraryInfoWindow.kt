/*
 * A marker info window whose content is a TextView with the item's title; the caller sets what a
 * click on it does.
 */
package mapscreen

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.map.MapInfoWindow
import com.google.android.gms.maps.model.Marker
import com.telmerio.vls.app.map.model.MapItem

/**
 * The info window of a searched or pointed item: its name; a click asks for an itinerary to it.
 */
class ItineraryInfoWindow(private val activity: Activity, override val item: MapItem) : MapInfoWindow<MapItem>() {

    /**
     * The marker is not read: the text always comes from the item given at construction.
     */
    override fun createInfoContents(marker: Marker): View = TextView(activity).apply { text = item.title }

    fun setOnItineraryClickListener(listener: (MapItem) -> Unit) {
        clickListener = listener
    }
}
