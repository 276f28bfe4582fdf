package stationitem

/**
 * A row of the station screen.
 */
interface StationItem
