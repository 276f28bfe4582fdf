package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;

/**
 * An offer that can be subscribed.
 */
public class Offer implements Serializable {
    private boolean displayable;

    public boolean isDisplayable() {
        return displayable;
    }
}
