/*
 * Checks form input before it is sent.
 */
package validation

import android.util.Patterns

/**
 * The rules the app's forms apply before they send anything.
 */
object InputValidator {
    /**
     * Uses the platform's e-mail pattern, which must match the whole input.
     */
    fun isValidEmail(email: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Eight characters or more. */
    fun isValidPassword(password: String): Boolean = password.length >= 8
}
