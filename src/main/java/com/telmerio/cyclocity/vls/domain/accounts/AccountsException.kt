/*
 * A small hierarchy of unchecked exceptions, one subclass per account problem, each with a fixed
 * English message, so callers can branch on the subclass.
 */
package com.telmerio.cyclocity.vls.domain.accounts

/**
 * Account errors that the screens tell apart.
 */
open class AccountsException(message: String) : RuntimeException(message) {
    class Unauthenticated : AccountsException("You are not signed in.")
    class Locked : AccountsException("Your account is locked.")
    class InvalidPayment : AccountsException("Your payment details are not valid.")
    class NoSubscription : AccountsException("You have no subscription.")
}
