package booking

import java.util.Date

/**
 * The booking the back end made: the bike, held until [endDate].
 */
class BookingResult(val bikeNumber: Int = 0, val endDate: Date? = null)
