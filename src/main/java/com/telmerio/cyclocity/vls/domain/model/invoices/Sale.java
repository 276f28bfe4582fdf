/*
 * A serializable bean for one line of a transaction: its id, its subscription and its Nature. Each
 * field has a setter and is null until that setter runs.
 */
package com.telmerio.cyclocity.vls.domain.model.invoices;

import java.io.Serializable;
import java.util.UUID;

/**
 * One line of a transaction: what was sold, and the subscription it was sold for, if any.
 */
public class Sale implements Serializable {
    private UUID id;
    /**
     * Null when the line belongs to no subscription.
     */
    private UUID subscriptionId;
    private Nature nature;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public UUID getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(UUID subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    /**
     * The natures cover charges together with their reductions, recoveries and refunds.
     */
    public enum Nature {
        SUBSCRIPTION, RENEWAL, NEW_BADGE, CAUTION, REGULARIZATION, CONSUMPTION, CONSUMPTION_REDUCTION,
        SUBSCRIPTION_REDUCTION, RENEWAL_REDUCTION, SERVICE, DEBIT_RECOVERY, CREDIT_RECOVERY, REFUND, BIKE,
        OPTION, INSURANCE, EQUIPMENT
    }
}
