/*
 * A read-only holder with no setters, so a new one has null fields; getPosition returns the stored
 * Location itself, reusing the map's type.
 */
package com.telmerio.cyclocity.vls.core.domain.model.google.places;

import com.telmerio.cyclocity.vls.core.domain.model.map.Location;
import java.io.Serializable;

/**
 * A place found by the place search.
 */
public class GooglePlaceDetails implements Serializable {
    private String placeId;
    private String name;
    private Location position;

    public String getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }

    public Location getPosition() {
        return position;
    }
}
