/*
 * Callbacks through which TripsPresenter drives the trips screen: the loading state, the loaded
 * list and load errors.
 */
package com.telmerio.vls.app.trips

import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import mvp.BaseView

/**
 * Implemented by TripsFragment, which TripsModule binds as this view.
 */
interface TripsView : BaseView<TripsPresenterContract> {
    fun showLoading()

    fun hideLoading()

    fun showTrips(trips: List<Trip>)

    fun showErrorDialog(error: Throwable)
}
