/*
 * Impl passes the user id straight to the API's unsubscribe call and returns its Single of the
 * updated account, with no local work.
 */
package accountusecases

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Unsubscribes the account from the mails: both opt-ins off.
 */
interface UnsubscribeAccountUseCase {
    fun execute(userId: UUID): Single<Account>

    class Impl @Inject constructor(private val api: VlsApi) : UnsubscribeAccountUseCase {
        override fun execute(userId: UUID) = api.unsubscribe(userId)
    }
}
