/*
 * Defines the use case that loads one offer and its injectable Impl. Impl asks VlsApi.getOffer for
 * the offer id under the contract name read from the app's string resources.
 */
package offer

import android.content.Context
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Single
import javax.inject.Inject

/**
 * Loads one offer of this build's contract.
 */
interface GetOfferUseCase {
    /**
     * @param useOfflineEntities whether an offer kept on the device may answer; none is kept, so the
     * back end always does
     */
    data class Params(val offerId: String, val useOfflineEntities: Boolean)

    fun execute(params: Params): Single<Offer>

    class Impl @Inject constructor(
        @ApplicationContext private val context: Context,
        private val api: VlsApi
    ) : GetOfferUseCase {
        /**
         * The contract name is read through the application context on every call, so no activity
         * reference is held by the injected instance.
         */
        override fun execute(params: Params): Single<Offer> =
            api.getOffer(context.getString(R.string.contract_name), params.offerId)
    }
}
