package com.telmerio.vls.app.trips

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/**
 * The Hilt FragmentComponent exposes only Fragment; TripsModule needs the concrete TripsFragment.
 */
@Module
@InstallIn(FragmentComponent::class)
object TripsFragmentCaster {

    /**
     * Throws ClassCastException if the component's fragment isn't a TripsFragment.
     */
    @Provides
    fun asTripsFragment(fragment: Fragment): TripsFragment = fragment as TripsFragment
}
