package offer

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import javax.inject.Inject

/**
 * Loads one offer of the contract.
 */
interface GetOfferUseCase {
    /**
     * @param useOfflineEntities whether an offer kept on the device may answer; none is kept, so the
     * back end always does
     */
    data class Params(val offerId: Long, val useOfflineEntities: Boolean)

    fun execute(params: Params): Single<Offer>

    class Impl @Inject constructor(private val api: VlsApi) : GetOfferUseCase {
        override fun execute(params: Params): Single<Offer> = api.getOffer(params.offerId)
    }
}
