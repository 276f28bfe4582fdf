/*
 * Stands in for a real map. Every call that would draw, clear, move or track something on a map
 * does nothing, and every query returns null. The two moves that take a callback, moveCamera and
 * focusItem, run it at once, so callers waiting on them still go on. Listeners passed in are only
 * stored in private fields.
 */
package app.map

import android.os.Bundle
import com.google.android.gms.maps.model.CameraPosition
import com.telmerio.cyclocity.vls.domain.model.itinerary.Itinerary
import com.telmerio.vls.app.map.model.MapGroup
import com.telmerio.vls.app.map.model.MapItem
import com.telmerio.vls.app.map.wrapper.ClusterRenderer
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager
import mapfilter.ItemFilter

class EmptyMapView : MapViewContract {
    /**
     * Reading always gives BIKES, whatever was set before; the setter throws the value away.
     */
    override var clusterMode: ClusterRenderer.Mode
        get() = ClusterRenderer.Mode.BIKES
        set(value) {}

    override fun setLocationEnabled(value: Boolean) {
    }

    override fun onSaveState(outState: Bundle) {
    }

    override fun onRestoreState(bundle: Bundle?) {
    }

    override fun setClusteringEnabled(value: Boolean) {
    }

    /**
     * There is never a camera to report, so callers must handle null here and from getMyLocation.
     */
    override fun getCameraPosition(): CameraPosition? = null

    override fun getMyLocation(): MapItem.MyLocation? = null

    /**
     * With no camera to move, the move is done at once.
     */
    override fun moveCamera(item: MapItem, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    override fun addItems(vararg items: MapItem) {
    }

    override fun addItemList(items: List<MapItem>) {
    }

    override fun removeItems(vararg items: MapItem) {
    }

    override fun clearMap() {
    }

    override fun setItineraryItemListener(listener: ItineraryItemListener?) {
        itineraryItemListener = listener
    }

    override fun clearSelection() {
    }

    override fun addGroupFiltered(group: MapGroup, filter: ItemFilter<in MapItem>) {
    }

    override fun addGroupItems(group: MapGroup, items: List<MapItem>) {
    }

    /**
     * Behaves like moveCamera: a null callback means nothing happens.
     */
    override fun focusItem(mapItem: MapItem, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * Returns null for any group, and the predicate is never called.
     */
    override fun <T : MapItem> findItem(group: MapGroup, predicate: (T) -> Boolean): T? = null

    override fun setInfoWindowAdapter(infoWindow: MapInfoWindow<MapItem>) {
    }

    override fun setOnItemClickListener(listener: ClusterManager.OnClusterItemClickListener<MapItem>?) {
        onItemClickListener = listener
    }

    override fun setItineraryType(type: Itinerary.Type) {
    }

    override fun hideInfoWindow() {
    }

    /**
     * The item is built from the itinerary alone: isSelected is not passed on, and the item always
     * gets an empty list and false.
     */
    override fun createItineraryItem(itinerary: Itinerary, isSelected: Boolean): MapItem.ItineraryItem {
        return MapItem.ItineraryItem(itinerary, emptyList(), false)
    }

    override fun onDestroy() {
        // No operations nor calls are performed at the end of the life cycle of the app and then to the empty map
    }



    private var onItemClickListener: ClusterManager.OnClusterItemClickListener<MapItem>? = null
    private var itineraryItemListener: ItineraryItemListener? = null
    private val infoWindowFilter = GoogleMap.OnMarkerClickListener { true }
}
