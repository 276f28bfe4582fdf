/*
 * Stand-in for the card-payment provider's checkout page, which is not rebuilt: it hands the order
 * to the back-end stand-in's card route (POST /orders), which declines it unless a test has set
 * the state's "cardAccepts". A refusal ends in an Error with its reason.
 */
package checkout

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.model.Order
import io.reactivex.Completable
import offer.SubscribeOffer
import javax.inject.Inject

class CardCheckout @Inject constructor(private val api: VlsApi) {
    fun pay(order: Order): Completable = api.payOrder(order).onErrorResumeNext { Completable.error(SubscribeOffer.refusal(it)) }
}
