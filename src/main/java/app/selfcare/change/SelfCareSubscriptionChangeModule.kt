/*
 * Wires the self-care subscription change screen into the fragment component: the detail fragment
 * serves as SelfCareOfferView, the presenter is bound to its contract, and three injected use
 * cases are bundled into one object for the presenter.
 */
package app.selfcare.change

import com.telmerio.vls.app.selfcare.subscription.change.detail.SelfCareSubscriptionChangeDetailFragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import offer.GetOfferUseCase
import selfcare.SendSelfCareUseCase
import usecases.LoadSubscriptionDetailsUseCase

@Module
@InstallIn(FragmentComponent::class)
class SelfCareSubscriptionChangeModule {

    /**
     * The presenter is exposed only through SelfCareSubscriptionChangePresenterContract.
     */
    @Provides
    fun bindPresenter(impl: SelfCareSubscriptionChangePresenter): SelfCareSubscriptionChangePresenterContract = impl

    /**
     * Relies on the SelfCareSubscriptionChangeDetailFragment binding that
     * SelfCareChangeDetailCasts derives from the component's Fragment.
     */
    @Provides
    fun provideView(fragment: SelfCareSubscriptionChangeDetailFragment): SelfCareOfferView = fragment

    /**
     * No scope annotation, so a new bundle is built each time it is injected.
     */
    @Provides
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
     * Holds the use cases as constructor properties; getOffer and loadSubscriptionDetails satisfy
     * the interface.
     */
    class SelfCareSubscriptionChangeUseCasesImpl(
            override val loadSubscriptionDetails: LoadSubscriptionDetailsUseCase,
            private val sendSelfCareUseCase: SendSelfCareUseCase,
            override val getOffer: GetOfferUseCase
    ) : SelfCareSubscriptionChangeUseCases
}
