/*
 * Lists the events passed back to the map, such as a search pick.
 */
package com.telmerio.vls.app.map.model

/**
 * An event that another screen hands to the map.
 */
enum class MapEvent {
    FRIEND_INVITED, SELFCARE_VIA, SEARCH, ITINERARY
}
