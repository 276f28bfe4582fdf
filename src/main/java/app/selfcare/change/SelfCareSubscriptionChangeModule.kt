package app.selfcare.change

import com.telmerio.vls.app.selfcare.subscription.change.detail.SelfCareSubscriptionChangeDetailFragment
import offer.GetOfferUseCase
import selfcare.SendSelfCareUseCase
import subscription.LoadSubscriptionDetailsUseCase
import subscriptiondata.LoadSubscriptionDetailsUseCaseImpl

class SelfCareSubscriptionChangeModule {

    /**
     * The presenter is exposed only through the SelfCareSubscriptionChangeView interface.
     */
    fun bindPresenter(impl: SelfCareSubscriptionChangePresenter): SelfCareSubscriptionChangeView = impl

    /**
     * The detail fragment is the SelfCareOfferView the presenter reports to.
     */
    fun provideView(fragment: SelfCareSubscriptionChangeDetailFragment): SelfCareOfferView = fragment

    /**
     * Bundles the three use cases into the single object the presenter receives.
     */
    fun provideUseCases(
            loadSubscriptionDetails: LoadSubscriptionDetailsUseCase,
            sendSelfCareUseCase: SendSelfCareUseCase,
            getOfferUseCase: GetOfferUseCase
    ): SelfCareSubscriptionChangeUseCases = SelfCareSubscriptionChangeUseCasesImpl(
            loadSubscriptionDetails,
            sendSelfCareUseCase,
            getOfferUseCase
    )

    /**
     * Callers asking for the interface get LoadSubscriptionDetailsUseCaseImpl.
     */
    fun bindLoadSubscriptionDetails(impl: LoadSubscriptionDetailsUseCaseImpl): LoadSubscriptionDetailsUseCase = impl

    fun bindSendSelfCare(impl: SendSelfCareUseCase): SendSelfCareUseCase = impl

    fun bindGetOfferUseCase(impl: GetOfferUseCase): GetOfferUseCase = impl

    /**
     * sendSelfCareUseCase is held privately and is not part of SelfCareSubscriptionChangeUseCases.
     */
    class SelfCareSubscriptionChangeUseCasesImpl(
            override val loadSubscriptionDetails: LoadSubscriptionDetailsUseCase,
            private val sendSelfCareUseCase: SendSelfCareUseCase,
            override val getOffer: GetOfferUseCase
    ) : SelfCareSubscriptionChangeUseCases
}
