package com.telmerio.cyclocity.vls.domain.accounts

/**
 * The account can't do what was asked.
 */
sealed class AccountsException : RuntimeException() {
    class Unauthenticated : AccountsException()
    class Locked : AccountsException()
    class InvalidPayment : AccountsException()
    class NoSubscription : AccountsException()
}
