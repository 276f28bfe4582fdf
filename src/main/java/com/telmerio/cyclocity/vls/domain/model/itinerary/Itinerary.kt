/*
 * Marks whether a route is ridden by bike or walked.
 */
package com.telmerio.cyclocity.vls.domain.model.itinerary

import java.io.Serializable

/**
 * A route between two points of the map.
 */
class Itinerary : Serializable {
    enum class Type { BIKE, WALK }
}
