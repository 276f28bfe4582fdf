/*
 * Holds the contract's feature flags as Jackson fills them; each one is false unless the data sets
 * it, and the getters expose them read-only.
 */
package config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the contract offers.
 */
public class Features {
    private boolean migrationEnabled;
    private boolean itineraryEnabled;
    private boolean stopMinuteEnabled;
    private boolean overflowEnabled;
    private boolean electricalRemovableBatteryBikesEnabled;
    private boolean cargoBikesEnabled;
    private boolean stationFilterEnabled;
    /**
     * Annotated so Jackson maps the private field, since its getter allowsOtherContracts is not in
     * the get or is form that Jackson reads.
     */
    @JsonProperty private boolean otherContractsAllowed;

    /** Accounts of the former service are moved over on the back end's migration page. */
    public boolean isMigrationEnabled() {
        return migrationEnabled;
    }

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

    /** A rider whose account is on another contract may sign up for this one. */
    public boolean allowsOtherContracts() {
        return otherContractsAllowed;
    }
}
