/*
 * Errors caused by the rider; the class is sealed, so Cancelled is the only kind.
 */
package com.telmerio.cyclocity.vls.core.widget.reactivex

/**
 * The rider stopped the flow.
 */
sealed class UserException : RuntimeException() {
    class Cancelled : UserException()
}
