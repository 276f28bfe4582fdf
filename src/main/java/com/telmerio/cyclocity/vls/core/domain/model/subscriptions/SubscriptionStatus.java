/*
 * Wraps one Status value; a subscription carries a list of these, as SubscriptionDetails.statuses
 * shows, so several can hold at once.
 */
package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import java.io.Serializable;

/**
 * A state of a subscription: active (it has a current period), renewed automatically, or closed
 * (it ends with its last period).
 */
public class SubscriptionStatus implements Serializable {
    public enum Status { ACTIVE, AUTO_RENEWAL, CLOSED }

    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
