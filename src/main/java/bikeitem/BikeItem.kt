package bikeitem

import booking.Booking
import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import stationitem.StationItem

/**
 * A docked bike with its booking, if any.
 */
class BikeItem(val bike: Bike, val booking: Booking?) : StationItem
