package com.telmerio.cyclocity.vls.domain.model.rewards;

import java.io.Serializable;

/**
 * A rewards rule of the contract: the points an action costs.
 */
public class Configuration implements Serializable {
    private int points;

    public int getPoints() {
        return points;
    }
}
