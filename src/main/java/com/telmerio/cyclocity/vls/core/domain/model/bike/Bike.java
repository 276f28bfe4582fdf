/*
 * Read-only: the number has no setter and is 0 on a new one.
 */
package com.telmerio.cyclocity.vls.core.domain.model.bike;

import java.io.Serializable;

/**
 * A bike docked at a station.
 */
public class Bike implements Serializable {
    private int number;

    public int getNumber() {
        return number;
    }
}
