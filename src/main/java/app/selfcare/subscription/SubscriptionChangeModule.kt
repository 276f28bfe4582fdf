/*
 * Hilt module scoped to the fragment component that wires the subscription-change screen. The
 * hosting Fragment is cast to SelfCareSubscriptionChangeListFragment, and that same fragment is
 * then exposed as the SubscriptionChangeView. The presenter implementation is bound to its base
 * type, and LoadSubscriptions is wrapped in an adapter to serve as the use cases.
 */
package app.selfcare.subscription

import androidx.fragment.app.Fragment
import subscriptionchange.SelfCareSubscriptionChangePresenter
import subscriptionchange.SubscriptionChangeUseCases
import subscriptionchange.SubscriptionChangeView
import com.telmerio.vls.app.selfcare.subscription.change.SelfCareSubscriptionChangeListFragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import domain.LoadSubscriptions

@Module
@InstallIn(FragmentComponent::class)
class SubscriptionChangeModule {
    /**
     * A provider function that returns the class provided as param
     */
    @Provides
    fun asSubscriptionChangeFragment(fragment: Fragment): SelfCareSubscriptionChangeListFragment = fragment as SelfCareSubscriptionChangeListFragment

    /**
     * Provide the presenter as a [SelfCareSubscriptionChangePresenter]
     */
    @Provides
    fun provideSubscriptionChangePresenter(impl: SubscriptionChangePresenter): SelfCareSubscriptionChangePresenter = impl

    /**
     * Create a [SubscriptionChangeUseCases] that wraps a [LoadSubscriptions]
     */
    @Provides
    fun provideUseCases(loadSubscriptions: LoadSubscriptions): SubscriptionChangeUseCases = SubscriptionsUseCaseAdapter(loadSubscriptions)

    /**
     * Depends on the cast in asSubscriptionChangeFragment, so hosting this component in any other
     * fragment class fails with ClassCastException when the view is resolved.
     */
    @Provides
    fun provideView(fragment: SelfCareSubscriptionChangeListFragment): SubscriptionChangeView = fragment

    /**
     * Adapt a [LoadSubscriptions] to a [SubscriptionChangeUseCases]
     */
    internal class SubscriptionsUseCaseAdapter(private val loadSubscriptions: LoadSubscriptions) : SubscriptionChangeUseCases {
        /**
         * Returns the instance given at construction on every call.
         */
        override fun getLoadSubscriptions(): LoadSubscriptions = loadSubscriptions
    }
}
