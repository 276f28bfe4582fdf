package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;

/**
 * An offer that can be subscribed.
 */
public class Offer implements Serializable {
    private String name;
    private boolean displayable;

    public String getName() {
        return name;
    }

    public boolean isDisplayable() {
        return displayable;
    }
}
