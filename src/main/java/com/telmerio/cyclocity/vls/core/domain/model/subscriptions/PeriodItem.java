/*
 * Bundles a period with its subscription, statuses, offer and type, all fixed at construction;
 * only the order can be set later. The isCurrent, isFuture and isPast checks read just the given
 * type.
 */
package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import com.telmerio.cyclocity.vls.domain.model.Order;
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer;

import java.io.Serializable;
import java.util.List;

/**
 * A subscription period with its offer.
 */
public class PeriodItem implements Serializable {
    private final SubscriptionPeriod period;
    private final Subscription subscription;
    /**
     * Passed in on its own rather than read from the subscription, and kept as given.
     */
    private final List<SubscriptionStatus> statuses;
    private final Offer offer;
    /**
     * Given apart from the period, so nothing here checks it against the period itself.
     */
    private final SubscriptionPeriod.Type type;
    /**
     * Not final and not a constructor argument, so it stays null until setOrder.
     */
    private Order order;

    public PeriodItem(SubscriptionPeriod period, Subscription subscription, List<SubscriptionStatus> statuses,
                      Offer offer, SubscriptionPeriod.Type type) {
        this.period = period;
        this.subscription = subscription;
        this.statuses = statuses;
        this.offer = offer;
        this.type = type;
    }

    public SubscriptionPeriod getPeriod() {
        return period;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public List<SubscriptionStatus> getStatuses() {
        return statuses;
    }

    public Offer getOffer() {
        return offer;
    }

    public SubscriptionPeriod.Type getType() {
        return type;
    }

    /**
     * With a null type, all three checks are false.
     */
    public boolean isCurrent() {
        return type == SubscriptionPeriod.Type.CURRENT;
    }

    public boolean isFuture() {
        return type == SubscriptionPeriod.Type.FUTURE;
    }

    public boolean isPast() {
        return type == SubscriptionPeriod.Type.PAST;
    }

    /** The order that renews this period. */
    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
