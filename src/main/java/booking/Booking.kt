package booking

import java.io.Serializable
import java.util.Date

/**
 * A bike held for an account until [endDate].
 */
class Booking(val bikeNumber: Int = 0, val endDate: Date? = null) : Serializable
