/*
 * The number is a String, so leading zeros and any letters are kept as given.
 */
package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;

/**
 * A badge shown on an offer: the account's card that unlocks the bikes.
 */
public class Badge implements Serializable {
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
