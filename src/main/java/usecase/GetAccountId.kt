/*
 * The session id is read when execute is called. Without one, subscribing clears the stored user
 * id. With one, a successful lookup stores the returned account's id, and a failed lookup leaves
 * the stored id as it was.
 */
package usecase

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Loads the account id of the saved session from the back end. Without a session there is no
 * account id.
 */
interface GetAccountId {
    fun execute(): Completable

    class GetAccountIdImpl @Inject constructor(
        private val api: VlsApi,
        private val accountManager: AccountManager
    ) : GetAccountId {
        override fun execute(): Completable {
            val sessionId = accountManager.sessionId
                ?: return Completable.fromAction { accountManager.userId = null }
            return api.getSessionAccount(sessionId)
                .doOnSuccess { accountManager.userId = it.id }
                .ignoreElement()
        }
    }
}
