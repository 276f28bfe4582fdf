/*
 * Read-only, with no setters, so a new one has number 0 and a null name and position; getPosition
 * returns the stored Location itself.
 */
package com.telmerio.cyclocity.vls.core.domain.model.opendata;

import com.telmerio.cyclocity.vls.core.domain.model.map.Location;
import java.io.Serializable;

/**
 * A park from the open data feed.
 */
public class OpenDataPark implements Serializable {
    private int number;
    private String name;
    private Location position;

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Location getPosition() {
        return position;
    }
}
