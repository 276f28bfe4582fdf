package app.map

import android.os.Bundle
import com.google.android.gms.maps.model.CameraPosition
import com.telmerio.cyclocity.vls.domain.model.itinerary.Itinerary
import com.telmerio.vls.app.map.model.MapGroup
import com.telmerio.vls.app.map.model.MapItem
import com.telmerio.vls.app.map.wrapper.ClusterRenderer
import com.google.maps.android.clustering.ClusterManager
import mapfilter.ItemFilter

/**
 * Operations the map screen calls; [EmptyMapView] implements every one as a no-op.
 */
interface MapViewContract {

    var clusterMode: ClusterRenderer.Mode

    fun setLocationEnabled(value: Boolean)

    fun onSaveState(outState: Bundle)

    /**
     * [bundle] may be null when there is no saved state to restore.
     */
    fun onRestoreState(bundle: Bundle?)

    fun setClusteringEnabled(value: Boolean)


    /**
     * May be null; [EmptyMapView] always returns null.
     */
    fun getCameraPosition(): CameraPosition?

    fun getMyLocation(): MapItem.MyLocation?

    /**
     * Move the camera to the given [item]
     */
    fun moveCamera(item: MapItem, callback: (() -> Unit)? = null)


    /**
     * Add a [MapItem] to the map
     */
    fun addItems(vararg items: MapItem)

    /**
     * Add a list of map items
     */
    fun addItemList(items: List<MapItem>)

    /**
     * Remove a [MapItem] from the map
     */
    fun removeItems(vararg items: MapItem)

    /**
     * Clear all map item from the map
     */
    fun clearMap()

    fun clearSelection()

    fun addGroupFiltered(group: MapGroup, filter: ItemFilter<in MapItem>)

    /**
     * Update the map items corresponding to the given [MapGroup]
     * @param group The [MapGroup] id
     */
    fun addGroupItems(group: MapGroup, items: List<MapItem>)

    /**
     * Move the camera focus on the given [mapItem] then run the [callback].
     */
    fun focusItem(mapItem: MapItem, callback: (() -> Unit)?)

    /**
     * Find an item of the given [group] matching the [predicate]
     */
    fun <T : MapItem> findItem(group: MapGroup, predicate: (T) -> Boolean): T?

    /**
     * Set the info window adapter
     */
    fun setInfoWindowAdapter(infoWindow: MapInfoWindow<MapItem>)

    /**
     * Pass null to remove the click listener.
     */
    fun setOnItemClickListener(listener: ClusterManager.OnClusterItemClickListener<MapItem>?)

    /**
     * set the type of the itinerary
     */
    fun setItineraryType(type: Itinerary.Type)

    /**
     * Hide the current info window
     */
    fun hideInfoWindow()

    /**
     * Pass null to remove the itinerary listener.
     */
    fun setItineraryItemListener(listener: ItineraryItemListener?)

    /**
     * Returns the item without adding it to the map.
     */
    fun createItineraryItem(itinerary: Itinerary, isSelected: Boolean): MapItem

    /**
     * Implementations may do nothing here, as [EmptyMapView] does.
     */
    fun onDestroy()
}
