/*
 * A read-only shop record with an id, a name, an address as text and a map Location. It has no
 * setters, so every field is null unless filled from outside.
 */
package com.telmerio.cyclocity.vls.domain.model.shops;

import com.telmerio.cyclocity.vls.core.domain.model.map.Location;
import java.io.Serializable;

/**
 * A shop selling subscriptions.
 */
public class Shop implements Serializable {
    private String id;
    private String name;
    private String address;
    private Location position;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Location getPosition() {
        return position;
    }
}
