/*
 * Declares everything the map presenter can do to the map screen: show stations, parks and shops,
 * toggle loading and progress states, report trip and bike events, and ask the rider questions.
 * Most calls are fire-and-forget. The Bluetooth prompts and selectSubscription return Rx types, so
 * the answer reaches the presenter later. hasLocationPermission answers at once.
 */
package mapscreen

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataPark
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.domain.map.exception.ViaException
import com.telmerio.cyclocity.vls.domain.model.cgv.BikeConnection
import com.telmerio.cyclocity.vls.domain.model.shops.Shop
import com.telmerio.vls.app.map.model.MapItem
import io.reactivex.Observable
import io.reactivex.Single
import mvp.BaseView

/**
 * What the map presenter shows through the map screen.
 */
interface MapScreenView : BaseView<MapScreenPresenter> {
    /**
     * Loading is toggled by a separate show and hide call rather than a flag, so each show needs
     * its matching hide on every path, error paths included.
     */
    fun showLoading()
    fun hideLoading()
    fun showErrorDialog(error: Throwable)
    fun showStations(stations: List<OpenDataStation>)
    fun showParks(parks: List<OpenDataPark>)
    fun showShops(shops: List<Shop>)
    fun refreshMap()
    fun handlePendingEvent()
    fun showStationDetail(item: MapItem.Station)
    fun showAlert(alert: Alert, account: Account?)
    fun hideAlert()
    fun showDefaultOffer(defaultOffer: Offer)
    fun navigateToOffers()
    fun showRenewalOffers(periodItem: PeriodItem)
    fun navigateToSubscriptions()
    fun showReviewFlow()
    /**
     * A synchronous check, unlike requestLocationPermission, which only starts the request and
     * returns nothing.
     */
    fun hasLocationPermission(): Boolean
    fun requestLocationPermission()
    fun showLocationUnavailable()
    fun showMapMode()
    fun showOngoingTrip()
    fun showStopMinuteDuration(stopMinuteDuration: Long)
    /**
     * Receives the connection together with a locked flag, so the screen gets both in one call.
     */
    fun showBikeConnection(connection: BikeConnection, locked: Boolean)
    fun disableMagicButton()
    fun enableMagicButton()
    fun onTripUpdated()
    fun onBikeUnlockError(error: Throwable)
    fun onBluetoothDisabledError(error: Throwable)
    fun onBikeLocked()
    fun onBikeUnlocked()
    fun onStopMinuteAvailable()
    fun onStopMinuteUnavailable(error: Throwable)
    fun onStopTripTechnicalIssue()
    fun hideToast()
    /**
     * Answers through a Single instead of a return value, so the prompt can stay on screen while
     * the presenter waits; the presenter subscribes and acts on the emitted Boolean.
     */
    fun askEnableBluetoothForStopMinute(): Single<Boolean>
    fun askEnableBluetoothForOverflow(): Single<Boolean>
    /**
     * Each activation here (stop minute, overflow, via, force unlock) uses the same set of calls:
     * an activating call, a hide call, and then a success or error callback.
     */
    fun showStopMinuteActivating()
    fun hideStopMinuteProgress()
    fun onStopMinuteActivated()
    fun onStopMinuteActivateError(error: Throwable)
    fun showOverflowActivating()
    fun hideOverflowProgress()
    fun onOverflowActivated()
    fun onOverflowActivateError(error: Throwable)
    /**
     * Overflow failures get one callback per kind of error, so the presenter picks the kind before
     * calling the view.
     */
    fun onOverflowProximityError(error: Throwable)
    fun onOverflowNotFullStationError(error: Throwable)
    fun onOverflowNoAvailableStandsError(error: Throwable)
    fun onOverflowStationError(error: Throwable)
    fun showViaActivating()
    fun hideViaProgress()
    fun onViaActivated()
    fun onViaError(error: Throwable)
    fun onViaProximityError(error: Throwable)
    /**
     * Unlike the other error callbacks, this one takes the specific
     * ViaException.StationNotFullViaException, so no other Throwable can be passed.
     */
    fun onViaStationFullError(error: ViaException.StationNotFullViaException)
    /**
     * Receives both the subscriptions and the offers to pick from, and emits the chosen
     * Subscription through an Observable that the presenter subscribes to.
     */
    fun selectSubscription(subscriptions: List<Subscription>, offers: List<Offer>): Observable<Subscription>
    fun showForceUnlockInProgress()
    fun hideForceUnlockProgress()
    fun onForceUnlockSuccess()
    fun onForceUnlockError(error: Throwable)
}
