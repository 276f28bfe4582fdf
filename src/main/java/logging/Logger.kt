package logging

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import org.matomo.sdk.TrackMe
import org.matomo.sdk.extra.MatomoApplication
import javax.inject.Inject

/**
 * Sends the app's analytics events to its Matomo tracker.
 */
class Logger @Inject constructor(@ApplicationContext private val context: Context) {

    fun logLongTrip(fromNotification: Boolean) = logNotification("long_trip", fromNotification)

    fun logRideStart(fromNotification: Boolean) = logNotification("ride_start", fromNotification)

    fun logRideEnd(fromNotification: Boolean) = logNotification("ride_end", fromNotification)

    private fun logNotification(action: String, fromNotification: Boolean) {
        val tracker = (context as MatomoApplication).tracker
        tracker.track(
            TrackMe()
                .set("e_c", "notification")
                .set("e_a", action)
                .set("e_n", if (fromNotification) "push" else "app")
        )
    }
}
