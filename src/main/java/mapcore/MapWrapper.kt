/*
 * Keeps the map screen's state in a ViewModel so it outlives the map view, and replays it onto
 * each view passed to attach. Items and filters are stored per group; only refreshClusters
 * computes the shown items and redraws, while the other setters change stored state alone.
 */
package mapcore

import androidx.lifecycle.ViewModel
import app.map.EmptyMapView
import app.map.LocationSourceImpl
import app.map.MapInfoWindow
import app.map.MapViewContract
import com.google.android.gms.maps.LocationSource
import com.google.maps.android.clustering.ClusterManager
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.vls.app.map.model.MapGroup
import com.telmerio.vls.app.map.model.MapItem
import com.telmerio.vls.app.map.wrapper.ClusterRenderer
import mapfilter.ItemFilter
import java.io.Serializable

/**
 * The map's state and logic, kept across view recreation: the items and filters of each group,
 * the render mode, the selection, the camera target, the info window and the rider's position.
 * It hands the items its filters accept to the map view, which draws them.
 */
class MapWrapper : ViewModel(), LocationSource.OnLocationChangedListener {

    private val items = mutableMapOf<MapGroup, List<MapItem>>()
    /**
     * A group without a filter has all its items shown.
     */
    private val filters = mutableMapOf<MapGroup, ItemFilter<MapItem>>()
    private var renderMode = ClusterRenderer.Mode.BIKES
    private var mapView: MapViewContract = EmptyMapView()
    private var onItemClick: ((MapItem) -> Boolean)? = null
    /**
     * Set by the first enableLocation, which makes later calls do nothing.
     */
    private var locationSource: LocationSourceImpl? = null
    private var myLocation: MapItem.MyLocation? = null

    /** What the map view was handed at the last refresh. */
    var shownItems: List<MapItem> = emptyList()
        private set
    var selectedItem: MapItem? = null
        private set
    var cameraTarget: MapItem? = null
        private set
    var infoWindow: MapInfoWindow<MapItem>? = null
        private set

    /** What a tap on a marker calls. */
    val itemClickListener = ClusterManager.OnClusterItemClickListener<MapItem> { onItemClick?.invoke(it) ?: false }

    /**
     * The view is set up from the kept state and redrawn at once, so a recreated view shows the
     * same items and render mode.
     */
    fun attach(view: MapViewContract) {
        mapView = view
        view.setClusteringEnabled(false)
        view.clusterMode = renderMode
        view.setOnItemClickListener(itemClickListener)
        refreshClusters()
    }

    /**
     * Replaces the group's whole list; nothing is redrawn until refreshClusters.
     */
    fun setItems(group: MapGroup, list: List<MapItem>) {
        items[group] = list
    }

    @Suppress("UNCHECKED_CAST")
    fun setFilter(group: MapGroup, filter: ItemFilter<out MapItem>) {
        // Unchecked: the filter receives every item of the group, so they must all be of the type
        // it was made for, or accept throws ClassCastException.
        filters[group] = filter as ItemFilter<MapItem>
    }

    fun refreshClusters() {
        // Groups are taken in MapGroup.values() order: a group of items a and b under hideAll adds
        // nothing, one without a filter adds both; the map is then cleared and redrawn in full.
        shownItems = MapGroup.values().flatMap { group -> items[group].orEmpty().filter { filters[group]?.accept(it) ?: true } }
        mapView.clearMap()
        mapView.addItemList(shownItems)
    }

    /**
     * The group's items must be of type T for the predicate to run.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : MapItem> findItem(group: MapGroup, predicate: (T) -> Boolean): T? =
        items[group].orEmpty().firstOrNull { predicate(it as T) } as T?

    fun getRenderMode() = renderMode

    fun setRenderMode(mode: ClusterRenderer.Mode) {
        renderMode = mode
        mapView.clusterMode = mode
    }

    fun selectMapItem(item: MapItem) {
        selectedItem = item
    }

    fun moveCameraTo(item: MapItem, callback: () -> Unit) {
        cameraTarget = item
        mapView.moveCamera(item, callback)
    }

    fun centerOn(item: MapItem, callback: () -> Unit) {
        cameraTarget = item
        mapView.focusItem(item, callback)
    }

    /**
     * Does nothing until a first position has arrived.
     */
    fun centerOnMyLocation(animate: Boolean) {
        myLocation?.let { centerOn(it) {} }
    }

    /** The camera's last target, else the map's origin. */
    fun getMapOrigin(): Serializable = cameraTarget ?: Location(0.0, 0.0)

    fun showInfoWindow(window: MapInfoWindow<MapItem>) {
        infoWindow = window
        mapView.setInfoWindowAdapter(window)
    }

    fun setOnItemClickListener(listener: (MapItem) -> Boolean) {
        onItemClick = listener
    }

    fun getMyLocation() = myLocation

    /** Follows the rider's position from [source], starting with the last known one. */
    fun enableLocation(source: LocationSourceImpl) {
        // A second source is ignored; the first stays active until onCleared.
        if (locationSource != null) return
        locationSource = source
        source.activate(this)
        // Requested right after activate, so a known position can reach onLocationChanged without
        // waiting for a new fix.
        source.requestLastLocation()
        mapView.setLocationEnabled(true)
    }

    override fun onLocationChanged(location: android.location.Location) {
        // Only stored: neither the camera nor the shown items change.
        myLocation = MapItem.MyLocation(Location(location.latitude, location.longitude))
    }

    override fun onCleared() {
        // Stops location updates and releases the map view when the ViewModel goes away.
        locationSource?.deactivate()
        mapView.onDestroy()
    }
}
