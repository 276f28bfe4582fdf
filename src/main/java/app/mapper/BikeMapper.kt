/*
 * Builds station list items by pairing each bike with its booking by bike number and placing cargo
 * items ahead of the bikes.
 */
package app.mapper

import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike

import bikeitem.BikeItem

import booking.Booking

import listitems.CargoItem

import stationitem.StationItem

object BikeMapper {

    fun bikesWithBookings(bikes: List<Bike>, bookings: List<Booking>):
            List<BikeItem> = bikes.map {
        // The first booking whose bikeNumber matches wins. A bike with no match gets null, and
        // bike order is kept.
        BikeItem(it, bookings.firstOrNull { b -> b.bikeNumber == it.number })
    }

    fun combineItems(
            bikes: List<Bike>,
            bookings: List<Booking>,
            cargos: List<CargoItem>): List<StationItem> {

        val items: MutableList<StationItem> = mutableListOf()
        // For example, 2 cargos and 3 bikes give 5 items, with the cargos at indexes 0 and 1.
        items.addAll(cargos)
        items.addAll(bikesWithBookings(bikes, bookings))
        return items
    }
}
