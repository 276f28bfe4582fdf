package com.telmerio.vls.app.navigation

import androidx.fragment.app.Fragment

object NavigationFragmentProvider {
    /**
     * Throws ClassCastException when the fragment is not a NavigationFragment.
     */
    fun asNavigationFragment(fragment: Fragment): NavigationFragment {
        return fragment as NavigationFragment
    }
}
