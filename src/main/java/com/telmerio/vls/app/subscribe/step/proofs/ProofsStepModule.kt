/*
 * Binds the proofs step in its fragment's component: the fragment is cast to ProofsStepView and
 * ProofsStepPresenter serves as ProofsPresenterContract. The cast throws if the fragment does not
 * implement that view.
 */
package com.telmerio.vls.app.subscribe.step.proofs

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import proofsstep.ProofsPresenterContract
import proofsstep.ProofsStepView

@Module
@InstallIn(FragmentComponent::class)
object ProofsStepModule {
    @Provides
    fun provideView(fragment: Fragment): ProofsStepView = fragment as ProofsStepView

    @Provides
    fun providePresenter(impl: ProofsStepPresenter): ProofsPresenterContract = impl
}
