/*
 * Turns booking and release outcomes into analytics events under the fixed category "station".
 * Each public method picks an action and a name and hands them to log. Failures are named by the
 * exception's simple class name, for example "IOException".
 */
package analytics

import android.content.Context
import booking.BookingResult
import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import dagger.hilt.android.qualifiers.ApplicationContext
import org.matomo.sdk.TrackMe
import org.matomo.sdk.extra.MatomoApplication
import transaction.ReleaseResult
import javax.inject.Inject

/**
 * Sends the station screen's booking and release events to the app's Matomo tracker.
 */
class StationLogger @Inject constructor(@ApplicationContext private val context: Context) {

    fun bookBikeSuccess(result: BookingResult) = log("book", "success")

    fun bookBikeFailure(error: Throwable) = log("book", error.javaClass.simpleName)

    /**
     * The event name is the name of the result state's enum constant.
     */
    fun logReleaseSuccess(bike: Bike, result: ReleaseResult) = log("release", result.state.name)

    fun logReleaseFailure(bike: Bike, error: Throwable) = log("release", error.javaClass.simpleName)

    /**
     * The application context must be a MatomoApplication, or this cast throws ClassCastException
     * on the first event.
     */
    private fun log(action: String, name: String) {
        (context as MatomoApplication).tracker.track(TrackMe().set("e_c", "station").set("e_a", action).set("e_n", name))
    }
}
