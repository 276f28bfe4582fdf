/*
 * Impl sends the e-mail with a body holding the new password and the current session id, which is
 * read when execute is called. A missing session id goes into the body as null.
 */
package usecase

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import results.ProcessResult
import javax.inject.Inject

/**
 * Sets the password of the account of [Params.email], in its signed-in session.
 */
interface UpdateUserUseCase {
    data class Params(val email: String, val password: String)

    fun execute(params: Params): Single<ProcessResult>

    class Impl @Inject constructor(private val api: VlsApi, private val accountManager: AccountManager) : UpdateUserUseCase {
        override fun execute(params: Params) =
            api.updatePassword(params.email, mapOf("password" to params.password, "session" to accountManager.sessionId))
    }
}
