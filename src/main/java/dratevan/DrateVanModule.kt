/*
 * Supplies the pieces of the drate van subscription list screen: the fragment, cast to
 * SelfCareDrateVanListFragment and used as the view, DrateVanPresenter as the actions, and use
 * cases built around LoadSubscriptionsImpl.
 */
package dratevan

import androidx.fragment.app.Fragment
import com.telmerio.vls.app.selfcare.subscription.terminate.SelfCareDrateVanListFragment
import subscriptionlist.SubscriptionListActions
import subscriptionlist.SubscriptionListUseCases
import subscriptionlist.SubscriptionListView
import subscriptionsdata.LoadSubscriptionsImpl
import subscriptionsdomain.LoadSubscriptions

class DrateVanModule {

    /**
     * Throws ClassCastException unless the fragment is a SelfCareDrateVanListFragment.
     */
    fun asDrateVanFragment(fragment: Fragment) : SelfCareDrateVanListFragment =
        fragment as SelfCareDrateVanListFragment

    fun provideLoadSubscriptions(impl: LoadSubscriptionsImpl): LoadSubscriptions = impl

    fun provideDrateVanPresenter(impl: DrateVanPresenter): SubscriptionListActions = impl

    /**
     * Wraps the single loader in DrateVanUseCasesImpl.
     */
    fun provideDrateVanUseCases(
            loadSubscriptions: LoadSubscriptions
    ): SubscriptionListUseCases = DrateVanUseCasesImpl(loadSubscriptions)

    fun provideDrateVanView(fragment: SelfCareDrateVanListFragment): SubscriptionListView = fragment

}
