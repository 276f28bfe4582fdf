package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;

/**
 * An offer that can be subscribed.
 */
public class Offer implements Serializable {
    private String id;
    private String name;
    private boolean displayable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDisplayable() {
        return displayable;
    }
}
