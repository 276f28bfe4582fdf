package app.mapper

import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.core.domain.model.trip.TripItem

object TripItemMapper {

    /**
     * @param trip the trip to map.
     * @param station the station, used as start and/or end station when its id matches the trip's.
     *
     * @return a trip with its stations.
     */
    fun createTripItem(trip: Trip, station: OpenDataStation): TripItem {
        // A trip that starts and ends at this station gets it as both; with no match, both are
        // null.
        val startStation = if (station.id == trip.startStationId) {
            station
        } else {
            null
        }
        val endStation = if (station.id == trip.endStationId) {
            station
        } else {
            null
        }
        // The second TripItem argument is always null from this mapper.
        return TripItem(trip, null, startStation, endStation)
    }
}
