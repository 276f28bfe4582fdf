/*
 * Read-only like the park, so a new one has number 0, banking false, and a null name and position.
 */
package com.telmerio.cyclocity.vls.core.domain.model.opendata;

import com.telmerio.cyclocity.vls.core.domain.model.map.Location;
import java.io.Serializable;

/**
 * A station from the open data feed.
 */
public class OpenDataStation implements Serializable {
    private int number;
    private String name;
    private boolean banking;
    private Location position;

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * False unless the field was filled.
     */
    public boolean isBanking() {
        return banking;
    }

    public Location getPosition() {
        return position;
    }
}
