/*
 * Measures the distance between two of the app's locations with Android's own calculation.
 */
package geo

import com.telmerio.cyclocity.vls.core.domain.model.map.Location

object LocationUtils {
    /**
     * The distance in metres along the earth's surface.
     */
    fun distanceBetween(from: Location, to: Location): Float {
        // Android writes the distance into the first slot of this array.
        val result = FloatArray(1)
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        return result[0]
    }
}
