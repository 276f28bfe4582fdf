/*
 * Builds one event from the three strings and sends it through the tracker the caller passes in;
 * nothing is kept between calls.
 */
package analytics

import org.matomo.sdk.TrackMe
import org.matomo.sdk.Tracker

/**
 * Sends the app's analytics events to its Matomo tracker.
 */
object AnalyticsTracker {
    fun trackEvent(tracker: Tracker, category: String, action: String, name: String) {
        tracker.track(TrackMe().set("e_c", category).set("e_a", action).set("e_n", name))
    }
}
