/*
 * invoke reads the account manager afresh on every call and compares all three fields through
 * data-class equality, so a changed user name alone counts as a change. For example, a seen state
 * of (s, id, "a") against a current state of (s, id, "b") gives true.
 */
package usecase

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import java.util.UUID
import javax.inject.Inject

/**
 * Tells whether the signed-in state changed since a state that a screen saw.
 */
interface Authenticate {

    data class AuthState(val sessionId: String?, val accountId: UUID?, val userName: String?) {
        /**
         * Only the account id decides, so a session id with a null account id counts as signed
         * out.
         */
        fun isAuthenticated() = accountId != null
    }

    data class AuthParams(val state: AuthState)

    /**
     * @return true when the current state differs from [params]' state
     */
    operator fun invoke(params: AuthParams): Boolean

    fun currentState(): AuthState

    class AuthenticateImpl @Inject constructor(private val accountManager: AccountManager) : Authenticate {
        override fun invoke(params: AuthParams) = currentState() != params.state

        override fun currentState() =
            AuthState(accountManager.sessionId, accountManager.userId, accountManager.userName)
    }
}
