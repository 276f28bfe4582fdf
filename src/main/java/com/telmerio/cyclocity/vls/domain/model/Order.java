/*
 * A serializable order with two ways to build it. One constructor fills the label, amount,
 * currency and payment-details flag; the other fills the code, package id and fleet. The fields
 * the chosen constructor skips stay null, 0.0 or false.
 */
package com.telmerio.cyclocity.vls.domain.model;

import java.io.Serializable;

/**
 * An order of the account: an offer's package, to pay to the contract's fleet.
 */
public class Order implements Serializable {
    private String label;
    private double amount;
    private String currency;
    private boolean paymentInfosOnly;
    private String code;
    private String packageId;
    private String fleet;

    public Order() {
    }

    public Order(String label, double amount, String currency, boolean paymentInfosOnly) {
        this.label = label;
        this.amount = amount;
        this.currency = currency;
        this.paymentInfosOnly = paymentInfosOnly;
    }

    public String getLabel() {
        return label;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * This constructor leaves the other group at its defaults, so getLabel and getCurrency return
     * null and getAmount returns 0.0.
     */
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
