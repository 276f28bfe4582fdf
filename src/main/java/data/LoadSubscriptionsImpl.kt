/*
 * Fetches the contract's offers once, naming the contract through a string resource, and only
 * after they arrive requests the account's subscriptions for every period type. Each response is
 * mapped with those same offers into period items, and the per-type lists are joined into one
 * list.
 */
package data

import android.content.Context
import app.mapper.SubscriptionPeriodMapper
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import domain.LoadSubscriptions
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

/**
 * Asks the back end for the contract's offers, then for the account's subscriptions by period
 * type, and pairs each period with its offer.
 */
class LoadSubscriptionsImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: VlsApi
) : LoadSubscriptions {

    override fun execute(params: LoadSubscriptions.Params): Single<List<PeriodItem>> {
        // Without a user id the Single fails at once and no request is sent.
        val userId = params.userId ?: return Single.error(AccountsException.Unauthenticated())
        // concatMapSingle starts each type's request only after the previous one succeeded, so the
        // list follows the order of SubscriptionPeriod.Type.values(); any failed call fails the
        // whole result.
        return api.getOffers(context.getString(R.string.contract_name)).flatMap { offers ->
            Observable.fromArray(*SubscriptionPeriod.Type.values())
                .concatMapSingle { type ->
                    api.getSubscriptions(userId, type)
                        .map { SubscriptionPeriodMapper.allPeriodItems(it, offers, emptyList(), type) }
                }
                .toList()
                .map { it.flatten() }
        }
    }
}
