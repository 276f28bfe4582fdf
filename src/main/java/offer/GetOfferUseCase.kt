package offer

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Loads an offer; declared for the map's default offer, which the map-trip issue writes.
 */
class GetOfferUseCase @Inject constructor() {
    class Params(val offerId: Long, val forceRefresh: Boolean)

    fun execute(params: Params): Observable<Offer> = TODO("offers")
}
