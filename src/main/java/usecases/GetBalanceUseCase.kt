/*
 * Loads an account's balance straight from the API; Impl adds nothing around the call.
 */
package usecases

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import model.AccountBalance
import java.util.UUID
import javax.inject.Inject

/**
 * Loads the account's balance: its credit and what it still has to pay.
 */
interface GetBalanceUseCase {
    data class Request(val userId: UUID)

    fun execute(request: Request): Single<AccountBalance>

    /**
     * Passes the user id through and returns the API's Single as it is.
     */
    class Impl @Inject constructor(private val api: VlsApi) : GetBalanceUseCase {
        override fun execute(request: Request): Single<AccountBalance> = api.getBalance(request.userId)
    }
}
