/*
 * Fixed once built; the no-arg constructor leaves both at 0.0, which reads the same as a real
 * position at 0,0.
 */
package com.telmerio.cyclocity.vls.core.domain.model.map;

import java.io.Serializable;

/**
 * A position of the user.
 */
public class Location implements Serializable {
    private double latitude;
    private double longitude;

    public Location() {
    }

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
