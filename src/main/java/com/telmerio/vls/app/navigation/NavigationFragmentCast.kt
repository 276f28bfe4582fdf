/*
 * Hilt binding that hands fragment-scoped code the host Fragment as NavigationFragment; the cast
 * throws ClassCastException for any other fragment.
 */
package com.telmerio.vls.app.navigation

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
object NavigationFragmentProvider {
    @Provides
    fun asNavigationFragment(fragment: Fragment): NavigationFragment {
        return fragment as NavigationFragment
    }
}
