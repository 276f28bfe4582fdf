/*
 * Resolves a session id to its account id by calling VlsApi.getSessionAccount and keeping only the
 * id of the response; a failed call reaches the caller as the Single's error.
 */
package repositories

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

class AccountsRepository @Inject constructor(private val api: VlsApi) {
    /** The id of the account that the session belongs to. */
    fun getAccountId(sessionId: String): Single<UUID> = api.getSessionAccount(sessionId).map { it.id }
}
