/*
 * Loads one subscription by account id and subscription id through the API; Impl passes both ids
 * through unchanged.
 */
package usecases

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Loads one subscription of the account.
 */
interface GetSubscriptionUseCase {
    /**
     * @param option passed on by the callers; nothing says what it selects, so it changes nothing
     */
    data class Params(val accountId: UUID, val subscriptionId: UUID, val option: Boolean)

    fun execute(params: Params): Single<Subscription>

    class Impl @Inject constructor(private val api: VlsApi) : GetSubscriptionUseCase {
        /**
         * Errors from the API reach the caller unchanged, and nothing is cached.
         */
        override fun execute(params: Params): Single<Subscription> =
            api.getSubscription(params.accountId, params.subscriptionId)
    }
}
