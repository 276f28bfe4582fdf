/*
 * Sorts the map's items into four kinds: stations, parks, places and shops.
 */
package com.telmerio.vls.app.map.model

/**
 * The kinds of items the map shows, each filtered on its own.
 */
enum class MapGroup {
    STATIONS, PARKS, PLACES, SHOPS
}
