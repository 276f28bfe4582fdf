/*
 * Loads one transaction by account id and transaction id through the API; Impl returns the API's
 * Single with no mapping or caching.
 */
package usecases

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Loads one transaction of the account, with its sales.
 */
interface GetTransactionUseCase {
    data class Params(val accountId: UUID, val transactionId: UUID)

    fun execute(params: Params): Single<Transaction>

    class Impl @Inject constructor(private val api: VlsApi) : GetTransactionUseCase {
        /**
         * A failed request reaches the caller as the Single's error.
         */
        override fun execute(params: Params): Single<Transaction> =
            api.getTransaction(params.accountId, params.transactionId)
    }
}
