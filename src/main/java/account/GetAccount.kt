/*
 * Wraps one account fetch as an injectable use case: execute passes the id in Params to the API's
 * getAccount and returns its Single unchanged.
 */
package account

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Loads an account from the back end.
 */
class GetAccount @Inject constructor(private val api: VlsApi) {
    data class Params(val id: UUID)

    fun execute(params: Params): Single<Account> = api.getAccount(params.id)
}
