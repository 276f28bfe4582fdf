/*
 * Supplies the abandoned-bike screen's view, presenter and use cases in each fragment's Hilt
 * component.
 */
package com.telmerio.vls.app.cab

import androidx.fragment.app.Fragment
import com.telmerio.cyclocity.vls.domain.cab.usecase.GeocodeLocationUseCase
import com.telmerio.cyclocity.vls.domain.cab.usecase.SendCABUseCase
import contract.CABPresenterContract
import contract.CABUseCases
import contract.CABView
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
object CABModule {
    @Provides
    fun provideView(fragment: Fragment): CABView = fragment as CABFragment

    @Provides
    fun providePresenter(impl: CABPresenter): CABPresenterContract = impl

    @Provides
    fun provideUseCases(send: SendCABUseCase.Impl, geocode: GeocodeLocationUseCase.Impl): CABUseCases =
        object : CABUseCases {
            override val sendCAB = send
            override val geocodeLocation = geocode
        }
}

