/*
 * Hilt module for the fragment component that exposes the component's Fragment as
 * InviteFriendFragment; the cast throws ClassCastException for any other fragment type.
 */
package com.telmerio.vls.app.reward.invite

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
object InviteFriendFragmentHelper {
    @Provides
    fun asInviteFriendFragment(fragment: Fragment): InviteFriendFragment {
        return fragment as InviteFriendFragment
    }
}
