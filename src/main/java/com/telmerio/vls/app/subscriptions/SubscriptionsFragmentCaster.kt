package com.telmerio.vls.app.subscriptions

import androidx.fragment.app.Fragment

internal object SubscriptionsFragmentCaster {

    fun asSubscriptionsFragment(fragment: Fragment): SubscriptionsFragment {
        // Throws ClassCastException for any other fragment type.
        return fragment as SubscriptionsFragment
    }
}
