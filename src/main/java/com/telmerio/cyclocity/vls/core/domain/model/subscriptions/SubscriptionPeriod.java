/*
 * Holds one period of a subscription as plain fields: the ids that tie it to its subscription and
 * offer, and its start and end dates. The String ids are what getSubscriptionDetails,
 * setAutoRenewal and getReceipt take in their paths, and offerId is what getOffer takes. A Type
 * constant goes into getSubscriptions' path by its name, such as CURRENT.
 */
package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import java.io.Serializable;
import java.util.Date;

/**
 * One period of a subscription, under one offer.
 */
public class SubscriptionPeriod implements Serializable {
    /** Where the period stands against today. */
    public enum Type { CURRENT, FUTURE, PAST }

    private String subscriptionId;
    private String periodId;
    private String offerId;
    private Date startDate;
    private Date endDate;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * Returns the stored Date itself, so changing it changes this period.
     */
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
