/*
 * Loads all of an account's transactions through the API; Impl passes the user id through and
 * returns the list as the API gives it.
 */
package usecases

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Loads the account's transactions.
 */
interface GetTransactionsUseCase {
    /**
     * @param option passed on by the callers; nothing says what it selects, so it changes nothing
     */
    data class Request(val userId: UUID, val option: Boolean)

    fun execute(request: Request): Single<List<Transaction>>

    class Impl @Inject constructor(private val api: VlsApi) : GetTransactionsUseCase {
        /**
         * Only userId is sent, and the list keeps the API's order.
         */
        override fun execute(request: Request): Single<List<Transaction>> = api.getTransactions(request.userId)
    }
}
