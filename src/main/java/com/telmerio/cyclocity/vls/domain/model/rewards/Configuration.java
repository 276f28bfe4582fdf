/*
 * A read-only rewards rule: its fields have getters but no setters or constructor, and PROMOCODE
 * is its only Name.
 */
package com.telmerio.cyclocity.vls.domain.model.rewards;

import java.io.Serializable;

/**
 * A rewards rule of the contract: what it is, whether it is on, and the points an action costs.
 */
public class Configuration implements Serializable {
    public enum Name {
        PROMOCODE
    }

    private Name name;
    private boolean enabled;
    private int points;

    public Name getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPoints() {
        return points;
    }
}
