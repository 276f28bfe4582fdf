/*
 * The last loaded shops stay in shops between calls for every holder of this singleton. execute
 * reads the user id at call time. When signed out, only shops are loaded, and alert and account
 * are null. When signed in, shops, alerts and account are requested together, and any failure
 * fails the whole result.
 */
package usecases

import android.content.Context
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.model.shops.Shop
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Loads the contract's shops and, for a signed-in rider, the account's first alert and the
 * account. The shops of the last load stay in [shops].
 */
@Singleton
class AlertsUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: VlsApi,
    private val accountManager: AccountManager
) : DisposableUseCase() {

    class Result(val alert: Alert?, val account: Account?, val shops: List<Shop>?)

    var shops: List<Shop> = emptyList()
        private set

    fun execute(): Observable<Result> {
        // shops is set as soon as this request succeeds, so it can change even when the combined
        // result then fails.
        val shopsLoad = api.getShops(context.getString(R.string.contract_name)).doOnSuccess { shops = it }
        val userId = accountManager.userId
        val result = if (userId == null) {
            shopsLoad.map { Result(null, null, it) }
        } else {
            // alert is null when the account has no alerts.
            Single.zip(shopsLoad, api.getAlerts(userId), api.getAccount(userId)) { shops, alerts, account ->
                Result(alerts.firstOrNull(), account, shops)
            }
        }
        return result.toObservable().owned()
    }
}
