package com.telmerio.cyclocity.vls.domain.map.exception

sealed class LocationException : RuntimeException() {
    /** The GPS is off. */
    class GPSDisabled : LocationException()

    /** The rider is too far from the station. */
    class Proximity : LocationException()

    /** No position of the rider is known. */
    class Unavailable : LocationException()
}
