/*
 * Extends the base self-care use cases with an offer lookup.
 */
package app.selfcare.change

import offer.GetOfferUseCase
import selfcarebase.SelfCareBaseUseCases

interface SelfCareSubscriptionChangeUseCases : SelfCareBaseUseCases {
    val getOffer: GetOfferUseCase
}
