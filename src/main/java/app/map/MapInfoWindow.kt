/*
 * Base for an info window tied to one MapItem. Subclasses supply the item and build the view for a
 * marker. clickListener holds an optional handler that receives that item.
 */
package app.map

import android.view.View
import com.google.android.gms.maps.model.Marker
import com.telmerio.vls.app.map.model.MapItem

abstract class MapInfoWindow<T : MapItem> {
    /**
     * The [MapItem] linked to the info window
     */
    abstract val item: T

    abstract fun createInfoContents(marker : Marker): View

    private var listener: ((T) -> Unit)? = null

    var clickListener: ((T) -> Unit)?
        get() = listener
        set(value) {
            listener = value
        }
}
