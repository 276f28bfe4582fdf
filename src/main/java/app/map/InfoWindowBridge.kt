package app.map

import android.view.View
import com.telmerio.vls.app.map.model.MapItem
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * Adapts a [MapInfoWindow] to the map's info window adapter and info window click listener
 */
internal class InfoWindowBridge(private val infoWindow: MapInfoWindow<MapItem>) : GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {
    override fun getInfoContents(marker: Marker): View = infoWindow.createInfoContents(marker)

    /**
     * Always null, so only the contents view from [createInfoContents] is supplied.
     */
    override fun getInfoWindow(marker: Marker): View? = null

    override fun onInfoWindowClick(marker: Marker) {
        // Does nothing when no click listener is set.
        infoWindow.clickListener?.invoke(infoWindow.item)
    }
}
