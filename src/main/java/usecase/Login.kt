/*
 * execute passes Params, a data class of e-mail, password and contract, straight to VlsApi.login
 * and returns whatever that call returns.
 */
package usecase

import auth.LoginPayload
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import javax.inject.Inject

/**
 * Opens a session on the back end with an e-mail and a password, for a contract.
 */
class Login @Inject constructor(private val api: VlsApi) {
    data class Params(val email: String, val password: String, val contract: String)

    fun execute(params: Params) = api.login(params)
}
