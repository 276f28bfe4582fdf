/*
 * Four target pages: payments, card, subscriptions and resubscriptions.
 */
package com.telmerio.cyclocity.vls.domain.model.account;

/**
 * The page an alert leads to.
 */
public enum AlertPageRedirection {
    PAYMENTS, CREDIT_CARD, SUBSCRIPTIONS, RESUBSCRIPTIONS
}
