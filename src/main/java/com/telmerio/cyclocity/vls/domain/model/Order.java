package com.telmerio.cyclocity.vls.domain.model;

import java.io.Serializable;

/**
 * An order of the account: an offer's package, to pay to the contract's fleet.
 */
public class Order implements Serializable {
    private final String code;
    private final String packageId;
    private final String fleet;

    public Order(String code, String packageId, String fleet) {
        this.code = code;
        this.packageId = packageId;
        this.fleet = fleet;
    }

    public String getCode() {
        return code;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getFleet() {
        return fleet;
    }
}
