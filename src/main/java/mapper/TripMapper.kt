/*
 * Turns a back-end trip-ended notification into the domain one, carrying over the station names
 * and working out the duration in minutes.
 */
package mapper

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.messages.notification.TripEndedNotification
import java.util.concurrent.TimeUnit
import com.telmerio.cyclocity.vls.domain.messages.model.notification.TripEndedNotification as TripEnded

object TripMapper {
    /**
     * The duration is known only when both dates are.
     */
    fun toDomain(notification: TripEndedNotification): TripEnded {
        val start = notification.startDate
        val end = notification.endDate
        val duration = if (start != null && end != null) {
            // Whole minutes, rounded down: 14 min 59 s between the dates is 899,000 ms and gives
            // 14.
            TimeUnit.MILLISECONDS.toMinutes(end.timeInMillis - start.timeInMillis)
        } else {
            null
        }
        return TripEnded(notification.startStationName, notification.endStationName, duration)
    }
}
