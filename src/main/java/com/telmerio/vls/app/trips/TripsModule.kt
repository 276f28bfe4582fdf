package com.telmerio.vls.app.trips

import tripsdomain.LoadTripsUseCase
import tripsdata.LoadTripsUseCaseImpl

class TripsModule {

    fun bindLoadTrips(impl: LoadTripsUseCaseImpl): LoadTripsUseCase = impl

    fun bindPresenter(impl: TripsPresenter): TripsPresenterContract = impl

    /**
     * Wraps the use case so that `loadTrips` hands callers this same instance.
     */
    fun provideLoadTripsProvider(loadTrips: LoadTripsUseCase): LoadTripsProvider {
        return object : LoadTripsProvider {
            override val loadTrips = loadTrips
        }
    }

    fun bindView(fragment: TripsFragment): StatisticsPresenterContract = fragment
}
