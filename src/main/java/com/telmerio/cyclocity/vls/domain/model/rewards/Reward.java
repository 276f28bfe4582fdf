/*
 * Read-only holder of the account's points and its on flag. With no setters, both read false and 0
 * unless they are filled from outside.
 */
package com.telmerio.cyclocity.vls.domain.model.rewards;

import java.io.Serializable;

/**
 * The account's reward: its points, and whether they are spent on its rides.
 */
public class Reward implements Serializable {
    private boolean enabled;
    private int points;

    public boolean isEnabled() {
        return enabled;
    }

    public int getPoints() {
        return points;
    }
}
