package com.telmerio.cyclocity.vls.domain.model.rewards;

/**
 * A reward rule of the contract: what it is, whether it is on, and the points it takes.
 */
public class Configuration {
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
