package offer

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Loads an offer; with [Params.useOfflineEntities], an offer loaded before is answered at once.
 */
@Singleton
class GetOfferUseCase @Inject constructor(private val api: VlsApi) {
    class Params(val offerId: Long, val useOfflineEntities: Boolean)

    private val loaded = mutableMapOf<Long, Offer>()

    fun execute(params: Params): Single<Offer> =
        loaded[params.offerId]?.takeIf { params.useOfflineEntities }?.let { Single.just(it) }
            ?: api.getOffer(params.offerId).doOnSuccess { loaded[params.offerId] = it }
}
