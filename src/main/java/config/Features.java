package config;

/**
 * What the contract offers on the map.
 */
public class Features {
    private boolean itineraryEnabled;
    private boolean stopMinuteEnabled;
    private boolean overflowEnabled;
    private boolean electricalRemovableBatteryBikesEnabled;
    private boolean cargoBikesEnabled;
    private boolean stationFilterEnabled;

    public boolean isItineraryEnabled() {
        return itineraryEnabled;
    }

    public boolean isStopMinuteEnabled() {
        return stopMinuteEnabled;
    }

    public boolean isOverflowEnabled() {
        return overflowEnabled;
    }

    public boolean isElectricalRemovableBatteryBikesEnabled() {
        return electricalRemovableBatteryBikesEnabled;
    }

    public boolean isCargoBikesEnabled() {
        return cargoBikesEnabled;
    }

    public boolean isStationFilterEnabled() {
        return stationFilterEnabled;
    }
}
