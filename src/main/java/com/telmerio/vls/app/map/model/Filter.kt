/*
 * Holds the filter types; the popup makes one checkbox per type.
 */
package com.telmerio.vls.app.map.model

/**
 * The choices of the map's filter popup.
 */
class Filter {
    enum class Type { STATIONS, BANKING_STATIONS, PARKS }
}
