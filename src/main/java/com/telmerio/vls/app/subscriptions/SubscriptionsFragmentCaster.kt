/*
 * Lets Hilt's fragment component turn its generic Fragment into SubscriptionsFragment for this
 * screen's bindings; the cast throws if that fragment is another type.
 */
package com.telmerio.vls.app.subscriptions

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
internal object SubscriptionsFragmentCaster {

    @Provides
    fun asSubscriptionsFragment(fragment: Fragment): SubscriptionsFragment {
        return fragment as SubscriptionsFragment
    }
}
