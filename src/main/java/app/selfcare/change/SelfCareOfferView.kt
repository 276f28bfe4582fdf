/*
 * Extends OfferBaseView with a callback that displays one Offer.
 */
package app.selfcare.change

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import selfcarebase.OfferBaseView

interface SelfCareOfferView : OfferBaseView {
    fun showOffer(offer: Offer)
}
