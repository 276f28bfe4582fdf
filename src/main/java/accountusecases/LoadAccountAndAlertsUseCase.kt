/*
 * Fetches the account and its alerts as one result: Impl zips the two API Singles, so it emits
 * only when both succeed and fails as soon as either fails.
 */
package accountusecases

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import java.util.UUID
import javax.inject.Inject

/**
 * Loads the account and its alerts (the account screen's data).
 */
interface LoadAccountAndAlertsUseCase {
    fun execute(userId: UUID): Single<Pair<Account, List<Alert>>>

    class Impl @Inject constructor(private val api: VlsApi) : LoadAccountAndAlertsUseCase {
        // Singles.zip subscribes to both sources and pairs their values in order, account first
        // and alerts second.
        override fun execute(userId: UUID) = Singles.zip(api.getAccount(userId), api.getAlerts(userId))
    }
}
