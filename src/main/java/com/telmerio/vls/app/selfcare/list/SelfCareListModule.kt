/*
 * Supplies the renew and proof presenters' views by casting the fragment Hilt is injecting to the
 * matching self-care fragment.
 */
package com.telmerio.vls.app.selfcare.list

import androidx.fragment.app.Fragment
import com.telmerio.vls.app.selfcare.subscription.proof.SelfCareSubscriptionProofFragment
import com.telmerio.vls.app.selfcare.subscription.renew.SelfCareSubscriptionRenewListFragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import subscriptionproof.SubscriptionProofView
import subscriptionrenew.SubscriptionRenewView

/**
 * The renew and proof screens are their presenters' views.
 */
@Module
@InstallIn(FragmentComponent::class)
object SelfCareListModule {
    @Provides
    fun provideRenewView(fragment: Fragment): SubscriptionRenewView = fragment as SelfCareSubscriptionRenewListFragment

    @Provides
    fun provideProofView(fragment: Fragment): SubscriptionProofView = fragment as SelfCareSubscriptionProofFragment
}
