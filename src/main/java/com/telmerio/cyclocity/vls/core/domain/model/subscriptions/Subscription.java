/*
 * A mutable bean for one subscription: plain getters and setters over its fields, with lists
 * stored and returned as given and renewal data in a nested holder.
 */
package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import java.io.Serializable;
import java.util.List;

/**
 * A subscription of the account.
 */
public class Subscription implements Serializable {
    /**
     * type is null until setType, and a switch on a null enum throws, so check for null first.
     */
    public enum Type { LT, UB, PARK, BATTERY }

    /**
     * id and number are both Strings, and each is set separately.
     */
    private String id;
    private String number;
    private Type type;
    /**
     * False on a new subscription.
     */
    private boolean autoRenewal;
    /**
     * Null until set, as is statuses.
     */
    private List<SubscriptionPeriod> periods;
    private List<SubscriptionStatus> statuses;
    /**
     * RenewalDetails is a static nested class, so it holds no link back to its Subscription and
     * serializes on its own; this field is null until set.
     */
    private RenewalDetails renewalDetails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /** Whether a new period follows the last one. */
    public boolean isAutoRenewal() {
        return autoRenewal;
    }

    public void setAutoRenewal(boolean autoRenewal) {
        this.autoRenewal = autoRenewal;
    }

    public List<SubscriptionPeriod> getPeriods() {
        return periods;
    }

    public void setPeriods(List<SubscriptionPeriod> periods) {
        this.periods = periods;
    }

    /** The subscription's states, as its periods stand today. */
    public List<SubscriptionStatus> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<SubscriptionStatus> statuses) {
        this.statuses = statuses;
    }

    public RenewalDetails getRenewalDetails() {
        return renewalDetails;
    }

    public void setRenewalDetails(RenewalDetails renewalDetails) {
        this.renewalDetails = renewalDetails;
    }

    /** How the subscription can be renewed. */
    public static class RenewalDetails implements Serializable {
        /**
         * False on a new holder.
         */
        private boolean newSubscriptionRequired;

        /** Whether its offer is no longer sold, so that only a new subscription continues it. */
        public boolean isNewSubscriptionRequired() {
            return newSubscriptionRequired;
        }

        public void setNewSubscriptionRequired(boolean newSubscriptionRequired) {
            this.newSubscriptionRequired = newSubscriptionRequired;
        }
    }
}
