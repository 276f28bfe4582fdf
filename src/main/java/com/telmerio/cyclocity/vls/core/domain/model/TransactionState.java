/*
 * Only these two answers exist; there is no pending value.
 */
package com.telmerio.cyclocity.vls.core.domain.model;

/**
 * How the bike's lock answered a release.
 */
public enum TransactionState {
    OK, FAILED
}
