package cgvlogging

import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import timber.log.Timber
import javax.inject.Inject

/**
 * Logs what the bike's lock reports during a trip.
 */
class CgvLogger @Inject constructor() {
    fun logObserveError(error: Throwable) = Timber.e(error, "bike observation")

    fun logBikeLocked(trip: Trip) = Timber.i("bike locked, trip %s", trip.tripId)

    fun logBikeLockable(trip: Trip) = Timber.i("bike lockable, trip %s", trip.tripId)

    fun logBikeUnlocked(trip: Trip) = Timber.i("bike unlocked, trip %s", trip.tripId)

    fun logUnlockError(trip: Trip, error: Throwable) = Timber.e(error, "unlock, trip %s", trip.tripId)

    fun logForceUnlock(trip: Trip) = Timber.i("force unlock, trip %s", trip.tripId)

    fun logForceUnlockError(trip: Trip, error: Throwable) = Timber.e(error, "force unlock, trip %s", trip.tripId)
}
