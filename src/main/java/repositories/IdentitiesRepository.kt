/*
 * Wraps VlsApi token checks. Reset and registration share verifyToken and differ only by the type
 * string; the e-mail change uses its own endpoint. Each call sends the token in a one-entry map.
 */
package repositories

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import javax.inject.Inject

/**
 * Checks the tokens of the e-mail links with the back end; a valid token is spent.
 */
class IdentitiesRepository @Inject constructor(private val api: VlsApi) {
    fun verifyReset(email: String, token: String) = api.verifyToken(email, "reset", mapOf("token" to token))

    fun verifyRegistration(email: String, token: String) = api.verifyToken(email, "registration", mapOf("token" to token))

    fun verifyRedefineMail(email: String, token: String) = api.verifyRedefineMail(email, mapOf("token" to token))
}
