package com.telmerio.cyclocity.vls.domain.accounts

/**
 * The account's state stops an action.
 */
sealed class AccountsException : RuntimeException() {
    /** No account is signed in. */
    class Unauthenticated : AccountsException()
}
