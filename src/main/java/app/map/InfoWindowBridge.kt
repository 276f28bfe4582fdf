package app.map

import android.view.View
import com.telmerio.vls.app.map.model.MapItem
import m4.c_2

/**
 * Adapts a [MapInfoWindow] to the map's info window adapter and info window click listener
 */
internal class InfoWindowBridge(private val infoWindow: MapInfoWindow<MapItem>) : c_2.b_2, c_2.d_2 {
    override fun h(marker: o4.c_2): View = infoWindow.createInfoContents(marker)

    /**
     * Always null, so only the contents view from [createInfoContents] is supplied.
     */
    override fun c(marker: o4.c_2): View? = null

    override fun a(marker: o4.c_2) {
        // Does nothing when no click listener is set.
        infoWindow.clickListener?.invoke(infoWindow.item)
    }
}
