/*
 * Binds the payment step in its fragment's component: the fragment is cast to PaymentStepView and
 * PaymentStepPresenter serves as PaymentStepContract. The cast throws if the fragment is not that
 * view.
 */
package com.telmerio.vls.app.subscribe.step.payment

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import paymentstep.PaymentStepContract
import paymentstep.PaymentStepView

@Module
@InstallIn(FragmentComponent::class)
object PaymentStepModule {
    @Provides
    fun provideView(fragment: Fragment): PaymentStepView = fragment as PaymentStepView

    @Provides
    fun providePresenter(impl: PaymentStepPresenter): PaymentStepContract = impl
}
