/*
 * Converts an OpenID payload into a login payload, its session id becoming the token.
 */
package mapping

import auth.LoginPayload
import com.telmerio.cyclocity.vls.core.data.source.remote.retrofit.model.identities.OpenIDPayload
import javax.inject.Inject

class OpenIdMapper @Inject constructor() {
    fun toLoginPayload(payload: OpenIDPayload) = LoginPayload(email = payload.email, token = payload.sessionId)
}
