package com.telmerio.vls.app.trips

import mvp.BasePresenter

/**
 * Presenter contract for the trips list.
 */
interface TripsPresenterContract : BasePresenter {
    /**
     * Loads the signed-in account's trips; without an account nothing is loaded.
     */
    fun loadTrips()
}
