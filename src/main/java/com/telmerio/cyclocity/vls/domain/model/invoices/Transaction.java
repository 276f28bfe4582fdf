/*
 * A serializable mutable bean for one payment: id, date, amount, the offer both as an object and
 * by id, its Status and its Sale lines. Status starts as UNKNOWN and sales as an empty list, so a
 * new object returns null for neither unless a setter stores null.
 */
package com.telmerio.cyclocity.vls.domain.model.invoices;

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A payment transaction of the account: what was bought (its sales), for which offer, and how far
 * its payment went.
 */
public class Transaction implements Serializable {
    private UUID id;
    private Date date;
    private Offer offer;
    /**
     * Kept beside offer, so the offer's id can be present when the Offer object is not.
     */
    private String offerId;
    private double amount;
    private Status status = Status.UNKNOWN;
    private List<Sale> sales = new ArrayList<>();

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, so adding to it changes this transaction.
     */
    public List<Sale> getSales() {
        return sales;
    }

    public void setSales(List<Sale> sales) {
        this.sales = sales;
    }
}
