/*
 * Ten payment stages, with UNKNOWN as the value a new Transaction starts from.
 */
package com.telmerio.cyclocity.vls.domain.model.invoices;

/**
 * How far the payment of a transaction went.
 */
public enum Status {
    TO_DO, TO_INVOICE, TO_CONTROL, PAID, PAYBACKED, PARTIALLY_PAYBACKED, DOING, REJECTED, CANCELLED, UNKNOWN
}
