/*
 * Converts an Android location into the app's own Location by latitude and longitude.
 */
package mapper

import com.telmerio.cyclocity.vls.core.domain.model.map.Location

/**
 * Android's positions as the app's own.
 */
object GoogleMapper {
    fun map(location: android.location.Location) = Location(location.latitude, location.longitude)
}
