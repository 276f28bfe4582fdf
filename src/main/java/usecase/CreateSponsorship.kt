/*
 * Impl reads the user id when execute is called. When signed out, it returns an Unauthenticated
 * error without calling the back end. Otherwise it sends Params itself as the request, together
 * with that id.
 */
package usecase

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import io.reactivex.Single
import results.ProcessResult
import javax.inject.Inject

/**
 * The signed-in rider sponsors the owner of an e-mail; the result's error names why it was refused.
 */
interface CreateSponsorship {
    /**
     * A plain class rather than a data class, so two Params with the same e-mail are not equal.
     */
    class Params(val email: String)

    fun execute(params: Params): Single<ProcessResult>

    class Impl @Inject constructor(private val api: VlsApi, private val accountManager: AccountManager) : CreateSponsorship {
        override fun execute(params: Params): Single<ProcessResult> {
            val userId = accountManager.userId ?: return Single.error(AccountsException.Unauthenticated())
            return api.createSponsorship(userId, params)
        }
    }
}
