/*
 * Builds Matomo event hits: each public method picks a category, action and name, and log() sends
 * them through the tracker owned by the application.
 */
package logging

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import org.matomo.sdk.TrackMe
import org.matomo.sdk.extra.MatomoApplication
import usecases.OngoingTripUseCase
import javax.inject.Inject

/**
 * Sends the app's analytics events to its Matomo tracker.
 */
class Logger @Inject constructor(@ApplicationContext private val context: Context) {

    fun logLongTrip(fromNotification: Boolean) = logNotification("long_trip", fromNotification)

    fun logRideStart(fromNotification: Boolean) = logNotification("ride_start", fromNotification)

    fun logRideEnd(fromNotification: Boolean) = logNotification("ride_end", fromNotification)

    fun logOngoingTrip(result: OngoingTripUseCase.Result) = log("trip", "ongoing", result.trip.tripId)

    /**
     * The error's class name becomes the action, and its message, which may be null, becomes the
     * name.
     */
    fun logError(error: Throwable) = log("error", error.javaClass.simpleName, error.message)

    /**
     * The name records the source: "push" when the event came from a notification, else "app".
     */
    private fun logNotification(action: String, fromNotification: Boolean) =
        log("notification", action, if (fromNotification) "push" else "app")

    fun log(category: String, action: String, name: String?) {
        // The application context must be a MatomoApplication, or this cast throws
        // ClassCastException.
        val tracker = (context as MatomoApplication).tracker
        // e_c, e_a and e_n are Matomo's event category, action and name.
        tracker.track(
            TrackMe()
                .set("e_c", category)
                .set("e_a", action)
                .set("e_n", name)
        )
    }
}
