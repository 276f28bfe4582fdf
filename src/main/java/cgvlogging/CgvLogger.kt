/*
 * Turns a trip's lock events into log calls that all use the category "cgv" and an event name. The
 * value is the trip id or, for failures, the trip id and the error message.
 */
package cgvlogging

import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import logging.Logger
import javax.inject.Inject

/**
 * Sends what the bike's lock reports during a trip to the app's Matomo tracker.
 */
class CgvLogger @Inject constructor(private val logger: Logger) {
    /**
     * With no trip at hand, only the error's message is sent, and it is null when the error has
     * none.
     */
    fun logObserveError(error: Throwable) = logger.log("cgv", "observe_error", error.message)

    fun logBikeLocked(trip: Trip) = logger.log("cgv", "bike_locked", trip.tripId)

    fun logBikeLockable(trip: Trip) = logger.log("cgv", "bike_lockable", trip.tripId)

    fun logBikeUnlocked(trip: Trip) = logger.log("cgv", "bike_unlocked", trip.tripId)

    fun logUnlockError(trip: Trip, error: Throwable) = logger.log("cgv", "unlock_error", "${trip.tripId}: ${error.message}")

    fun logForceUnlock(trip: Trip) = logger.log("cgv", "force_unlock", trip.tripId)

    fun logForceUnlockError(trip: Trip, error: Throwable) = logger.log("cgv", "force_unlock_error", "${trip.tripId}: ${error.message}")
}
