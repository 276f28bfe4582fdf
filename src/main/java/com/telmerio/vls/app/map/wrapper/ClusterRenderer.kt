package com.telmerio.vls.app.map.wrapper

/**
 * How the map draws its stations: which bikes their markers count, or the places.
 */
class ClusterRenderer {
    enum class Mode { BIKES, ELECTRICAL_REMOVABLE_BATTERY_BIKES, CARGOS, PLACES }
}
