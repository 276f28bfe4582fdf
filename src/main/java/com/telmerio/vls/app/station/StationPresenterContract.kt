/*
 * Presenter operations for the station screen: loading the station, bookmark toggling and state,
 * booking and releasing a bike, and showing details.
 */
package com.telmerio.vls.app.station

import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import mvp.BasePresenter

interface StationPresenterContract : BasePresenter {

    fun loadStation()

    fun toggleBookmark(isBookmarked: Boolean)

    fun bookBike(bike: Bike)

    fun showStation()

    fun releaseBike(bike: Bike)

    fun isBookmarked(): Boolean

}
