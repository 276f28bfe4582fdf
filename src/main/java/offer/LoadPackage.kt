/*
 * Asks the back end to price the selected offer code for the action and the chosen promo code, and
 * caches each successful result in last. lastResult can only return a package after an execute
 * call has succeeded.
 */
package offer

import choices.UserChoices
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.subscribe.SubscribeAction
import io.reactivex.Single
import pricing.OfferPackage
import javax.inject.Inject

/**
 * Prices the selected offer with the promo code chosen; the last price stays at hand.
 */
class LoadPackage @Inject constructor(private val api: VlsApi) {
    class Params(val action: SubscribeAction, val selection: SelectOffer.Selection, val userChoices: UserChoices)

    /**
     * Written only in doOnSuccess, so a failed request leaves the previous package in place. The
     * cache lasts as long as this injected instance.
     */
    private var last: OfferPackage? = null

    /**
     * The action is sent by enum name and the offer by its code.
     */
    fun execute(params: Params): Single<OfferPackage> =
        api.getPackage(mapOf("action" to params.action.name, "offer" to params.selection.offer().code,
            "promoCode" to params.userChoices.promoCode)).doOnSuccess { last = it }

    /** Throws when no package has been loaded yet. */
    fun lastResult(): OfferPackage = last!!
}
