/*
 * Lets Hilt supply the current fragment as a SponsorshipFragment; the cast throws
 * ClassCastException if the fragment component belongs to another fragment class.
 */
package com.telmerio.vls.app.account.sponsorship

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
object SponsorshipFragmentHelper {
    @Provides
    fun asSponsorshipFragment(fragment: Fragment) = fragment as SponsorshipFragment
}
