/*
 * Wraps each kind of map object in one serializable cluster item. Clustering and intents can then
 * handle stations, parks, places, shops, the rider's location and itineraries in the same way.
 * Each subclass supplies its coordinates and, where it has a name, a title. The base class turns
 * the coordinates into a LatLng.
 */
package com.telmerio.vls.app.map.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.telmerio.cyclocity.vls.core.domain.model.google.places.GooglePlaceDetails
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataPark
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.domain.model.itinerary.Itinerary
import com.telmerio.cyclocity.vls.domain.model.shops.Shop
import java.io.Serializable

/**
 * An item shown on the map.
 */
abstract class MapItem : Serializable, ClusterItem {
    abstract val coordinates: Location?

    override fun getPosition() = LatLng(coordinates?.latitude ?: 0.0, coordinates?.longitude ?: 0.0)

    /**
     * Subclasses without a name keep this null: MyLocation and ItineraryItem.
     */
    override fun getTitle(): String? = null

    override fun getSnippet(): String? = null

    override fun getZIndex(): Float? = null

    /**
     * Each wrapper keeps its domain object as a field, so serializing the item serializes that
     * object too.
     */
    class Station(private val station: OpenDataStation) : MapItem() {
        fun getStation() = station
        override val coordinates get() = station.position
        override fun getTitle(): String? = station.name
    }

    class Park(private val park: OpenDataPark) : MapItem() {
        fun getPark() = park
        override val coordinates get() = park.position
        override fun getTitle(): String? = park.name
    }

    class GooglePlace(private val place: GooglePlaceDetails) : MapItem() {
        fun getPlace() = place
        override val coordinates get() = place.position
        override fun getTitle(): String? = place.name
    }

    class ShopItem(private val shop: Shop) : MapItem() {
        fun getShop() = shop
        override val coordinates get() = shop.position
        override fun getTitle(): String? = shop.name
    }

    class MyLocation(private val myLocation: Location) : MapItem() {
        fun getLocation() = myLocation
        override val coordinates get() = myLocation
    }

    /**
     * Its coordinates are the first point of the list. An empty list gives null, which puts the
     * item at 0.0, 0.0.
     */
    class ItineraryItem(val itinerary: Itinerary, val points: List<Location>, val isSelected: Boolean) : MapItem() {
        override val coordinates get() = points.firstOrNull()
    }
}
