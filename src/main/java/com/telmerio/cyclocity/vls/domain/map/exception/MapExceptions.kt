/*
 * Groups the map's unchecked exceptions into sealed families, so a handler can match each family's
 * cases exhaustively with when.
 */
package com.telmerio.cyclocity.vls.domain.map.exception

/**
 * The bike's lock could not be reached.
 */
sealed class CGVException : RuntimeException() {
    class HardwareDisabled : CGVException()
}

sealed class LocationException : RuntimeException() {
    /** The GPS is off. */
    class GPSDisabled : LocationException()

    /** The rider is too far from the station. */
    class Proximity : LocationException()

    /** No position of the rider is known. */
    class Unavailable : LocationException()
}

sealed class OverflowException : RuntimeException() {
    class Disabled : OverflowException()
    class StationNotFull : OverflowException()
    class StandsUnavailable : OverflowException()
}

sealed class ViaException : RuntimeException() {
    /**
     * Carries the station number and its count of free stands, so the screen can show them. For
     * example, station 42 with 3 free stands keeps 42 and 3.
     */
    class StationNotFullViaException(private val availableStands: Int, private val stationNumber: Int) : ViaException() {
        fun getAvailableStands() = availableStands

        fun getStationNumber() = stationNumber
    }
}
