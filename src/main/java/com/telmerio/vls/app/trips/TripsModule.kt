/*
 * Hilt module installed in the fragment component that binds the trips use case, presenter and
 * view interfaces to their concrete classes, and wraps the resolved use case in an anonymous
 * LoadTripsProvider.
 */
package com.telmerio.vls.app.trips

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import tripsdomain.LoadTripsUseCase
import tripsdata.LoadTripsUseCaseImpl

@Module
@InstallIn(FragmentComponent::class)
class TripsModule {

    @Provides
    fun bindLoadTrips(impl: LoadTripsUseCaseImpl): LoadTripsUseCase = impl

    @Provides
    fun bindPresenter(impl: TripsPresenter): TripsPresenterContract = impl

    @Provides
    fun provideLoadTripsProvider(loadTrips: LoadTripsUseCase): LoadTripsProvider {
        return object : LoadTripsProvider {
            override val loadTrips = loadTrips
        }
    }

    @Provides
    fun bindView(fragment: TripsFragment): TripsView = fragment
}
