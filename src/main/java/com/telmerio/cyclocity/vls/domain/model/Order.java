package com.telmerio.cyclocity.vls.domain.model;

import java.io.Serializable;

/**
 * An order of the account.
 */
public class Order implements Serializable {
    private String label;
    private double amount;
    private String currency;
    private boolean paymentInfosOnly;

    public Order() {
    }

    public Order(String label, double amount, String currency, boolean paymentInfosOnly) {
        this.label = label;
        this.amount = amount;
        this.currency = currency;
        this.paymentInfosOnly = paymentInfosOnly;
    }
}
