/*
 * Maps the back end's error codes to the app's localized messages, taking the code from a
 * RetrofitApiException.
 */
package errors

import android.content.Context
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.vls.bruxelles.R

/**
 * The texts of the back end's error codes that the app knows.
 */
object ErrorMessages {
    /**
     * Keys must match the code exactly; an error of another type, one with no code, or one with an
     * unlisted code gives null.
     */
    private val messages = mapOf(
        "NOT_SIGNED_IN" to R.string.error_not_signed_in,
        "INVALID_CREDENTIALS" to R.string.error_invalid_credentials
    )

    /** Null for an error that names no known code. */
    fun messageOf(error: Throwable, context: Context): String? =
        (error as? RetrofitApiException)?.error?.code?.let(messages::get)?.let(context::getString)
}
