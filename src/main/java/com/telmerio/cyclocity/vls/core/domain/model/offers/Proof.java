/*
 * Holds only a name, which is null until setName.
 */
package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;

/**
 * A document that an offer requires from its subscriber (an ID card, a student card ...).
 */
public class Proof implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
