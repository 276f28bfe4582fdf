/*
 * Commands the station presenter uses to render its state. Most are one-way display calls, used in
 * pairs around work: showLoading or showLoadingOverlay with hideLoadingOverlay, showBookingStarted
 * with showBookingFinished, and showReleasing with hideProgress. The error methods match, almost
 * one to one, the exception types the presenter sorts out for booking and release. Only the three
 * Single-returning methods pass data back. Two of them are prompts that booking and release call
 * on the main scheduler midway through their use case. The third, getLocation, supplies the
 * position for release.
 */
package com.telmerio.vls.app.station

import com.telmerio.cyclocity.vls.core.domain.model.TransactionState
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.station.Station
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import booking.BookingResult
import io.reactivex.Single
import mvp.BaseView
import usecases.LoadStationUseCase.LoadStationResult

interface StationView : BaseView<StationPresenterContract> {

    fun showLoading()

    fun hideLoadingOverlay()

    fun showStationInfo(station: OpenDataStation)

    fun showLoadStationError(it: Throwable)

    fun showStation(output: LoadStationResult)

    fun showStationDetails(station: OpenDataStation)

    fun showAccount(account: Account)

    fun showErrorDialog(e: Throwable)

    fun showBookmarkUnauthenticated()

    fun showBookmarkUpdated()

    fun showLoadingOverlay()

    fun showNoOfferFragment()

    fun showOffer(offer: Offer)

    fun showLoginRequired()

    fun showLocationUnavailable()

    fun showGpsDisabled()

    fun showProximityError()

    fun showLocked()

    fun showNoSubscription()

    fun showBookCancelled()

    fun showReleaseCancelled()

    /**
     * Receives whatever the account use case's requireUser returns, for both booking and release
     * failures.
     */
    fun showInvalidPayment(account: Account?)

    fun showReleaseError(error: Throwable)

    fun showReleasing(bike: Bike, station: Station)

    fun showTransactionError(
        state: TransactionState
    )

    fun hideProgress()

    fun showBikeReleased(bike: Bike, station: Station)

    fun showUnauthenticated()

    fun showInsufficientRewards()

    fun showNotConfigured()

    fun showBookError(error: Throwable)

    /**
     * Called about once a second while a bike booking has not yet ended, and once more when that
     * countdown terminates.
     */
    fun onCountdownTick()

    fun showBookingStarted()

    fun showBookingFinished()

    fun showBookingSuccess(result: BookingResult)

    fun invalidateOptionsMenu()

    fun checkSufficientRewardsForBook(configuration: Configuration): Single<Boolean>

    fun selectSubscription(subscriptions: List<Subscription>, offers: List<Offer>): Single<Subscription>

    fun getLocation(): Single<Location>
}
