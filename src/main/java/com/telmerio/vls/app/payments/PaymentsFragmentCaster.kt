/*
 * Casts the fragment component's Fragment to PaymentsFragment for injection. The cast throws
 * ClassCastException for any other fragment class.
 */
package com.telmerio.vls.app.payments

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
object PaymentsFragmentCaster {

    @Provides
    fun cast(fragment: Fragment): PaymentsFragment = (fragment as PaymentsFragment)

}
