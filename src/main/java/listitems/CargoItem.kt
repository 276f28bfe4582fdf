package listitems

import stationitem.StationItem

/**
 * A cargo bike row; BikeMapper.combineItems puts these before the bikes.
 */
class CargoItem : StationItem
