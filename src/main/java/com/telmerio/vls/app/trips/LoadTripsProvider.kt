/*
 * Gives TripsPresenter a single property through which it runs the trips query.
 */
package com.telmerio.vls.app.trips

import tripsdomain.LoadTripsUseCase

/**
 * Supplies the trips use case to the presenter.
 */
interface LoadTripsProvider {
    val loadTrips: LoadTripsUseCase
}
