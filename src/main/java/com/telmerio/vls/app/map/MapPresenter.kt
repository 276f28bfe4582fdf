package com.telmerio.vls.app.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import rxextensions.addTo

import offer.GetOfferUseCase
import trips.LoadTripsUseCase
import signin.SignInBehavior
import presentation.PresenterContract
import presentation.TripsPresenterContract
import presentation.LoadTripsProvider
import presentation.StatisticsPresenterContract
import core.AccountManager
import core.SchedulerProvider
import geo.LocationUtils

import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.domain.map.exception.CGVException
import com.telmerio.cyclocity.vls.domain.map.exception.LocationException
import com.telmerio.cyclocity.vls.domain.map.exception.OverflowException
import com.telmerio.cyclocity.vls.domain.map.exception.ViaException
import com.telmerio.cyclocity.vls.domain.model.cgv.BikeConnection
import com.telmerio.cyclocity.vls.domain.model.cgv.BikeState
import com.telmerio.vls.app.map.model.MapItem

import usecases.OngoingTripUseCase
import usecases.ObserveBikeUseCase
import usecases.LoadSubscriptionUseCase
import usecases.ActivateStopMinuteUseCase
import usecases.ActivateOverflowUseCase
import usecases.ActivateViaUseCase
import usecases.ForceUnlockBikeUseCase
import usecases.AlertsUseCase
import usecases.TransactionDetailModule

import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.UUID

import javax.inject.Inject

import timber.log.Timber

import cgvlogging.CgvLogger
import logging.Logger

/**
 * Presenter for the map screen. It drives offers, open-data stations, the ongoing trip, bike
 * observation and bike actions. Every request it starts is added to disposables.
 */
class MapPresenter @Inject constructor(
    val view: StatisticsPresenterContract,
    val state: TripsPresenterContract,
    val useCases: LoadTripsProvider,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider,
    private val logger: Logger,
    private val cgvLogger: CgvLogger
) : PresenterContract, LifecycleEventObserver {

    /**
     * Injected after construction. Reading it before injection throws
     * UninitializedPropertyAccessException, so loadContractOffer and checkVersion must not run
     * earlier.
     */
    @Inject
    lateinit var behavior: SignInBehavior

    /**
     * Null until the first refresh, so the first refreshOpenData call always loads.
     */
    private var lastRefreshTime: Date? = null

    override val disposables: ao.a_2 = ao.a_2()

    private fun onOfferLoading(
        disposable: ao.b_2
    ) {
        view.showLoading()
    }

    private fun onOfferFinally() {
        view.hideLoading()
    }

    private fun onOfferLoaded(offer: Offer) {
        // A non-displayable offer gets the same no-offer screen as a load error.
        if (offer.isDisplayable) {
            view.showOffer(offer)
        } else {
            view.showNoOfferFragment()
        }
    }

    private fun onOfferError(e: Throwable) {
        view.showNoOfferFragment()
    }

    fun loadOffer(id: Long) {
        useCases.getOffer
            .execute(GetOfferUseCase.Params(id, true))
            .c0(schedulers.mainThread())
            .D { onOfferLoading(it) }
            .v { onOfferFinally() }
            .t0(
                { onOfferLoaded(it) },
                { onOfferError(it) }
            )
            .addTo(disposables)
    }

    /**
     * Returns true only when a station was selected. It returns false when permission is missing
     * (a request is made instead), when location is null, or when there are no stations.
     */
    override fun showNearestStation(location: Location?): Boolean {
        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else if (location == null) {
            view.showLocationUnavailable()
        } else {
            findNearestStation(location)?.let {
                val mapItem = MapItem.Station(it)
                view.selectMapItem(mapItem)
                return true
            }
        }

        return false
    }

    /**
     * Only ON_STOP is acted on; every other lifecycle event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                onStop()
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun activateStopMinute(trip: Trip) {
        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else {
            useCases.activateStopMinute
                .execute(
                    ActivateStopMinuteUseCase.Params(
                        trip,
                        {
                            zn.s_2.u(true)
                                .B(schedulers.mainThread())
                                .s { view.requestBluetoothForStopMinuteUI() }
                        }
                    )
                )
                .w(schedulers.mainThread())
                .n {
                    onStopMinuteLoading(it)
                }
                .l {
                    view.hideStopMinuteLoading()
                }
                .z(
                    {
                        onStopMinuteActivated(trip, it)
                    }, {
                        onStopMinuteError(it)
                    }
                )
                .addTo(disposables)
        }
    }

    private fun onStopMinuteLoading(disposable: ao.b_2) {
        view.showStopMinuteLoading()
    }

    /**
     * A successful activation restarts bike observation for this trip.
     */
    private fun onStopMinuteActivated(trip: Trip, b1: Boolean) {
        view.showStopMinuteActivated()
        view.dismissBikeDialog()
        observeBike(trip)
    }

    /**
     * Every failure, whatever its type, also gets the stop-minute failure message. It resets the
     * connection to DISCONNECTED and tears down bike observation.
     */
    private fun onStopMinuteError(e: Throwable) {
        when (e) {
            is CGVException.HardwareDisabled -> view.showHardwareDisabled(e)
            else -> view.showBikeConnectionError(e)
        }

        view.showStopMinuteFailed(e)
        view.updateBikeConnection(BikeConnection.DISCONNECTED, false)
        state.stopObservingBike()
        useCases.observeBike.dispose()
    }

    fun loadOngoingTrip(forceActivate: Boolean) {
        useCases.loadOngoingTrip
            .execute(OngoingTripUseCase.Params(true, forceActivate))
            .c0(schedulers.mainThread())
            .D { onOngoingTripLoading() }
            .v { view.hideTripLoading() }
            .v { disposeUseCases() }
            .C {
                logger.logOngoingTrip(it)
            }
            .A {
                logger.logError(it)
            }
            .t0(
                { onOngoingTripLoaded(it) },
                { onOngoingTripError(it) }
            )
            .addTo(disposables)
    }

    private fun onOngoingTripLoading() {
        view.showLoading()
    }

    /**
     * A non-null waiting time shows only the waiting time. The ongoing trip is shown, and
     * observation resumed, only when there is no waiting time.
     */
    private fun onOngoingTripLoaded(result: OngoingTripUseCase.Result) {
        val trip = result.trip
        val l = result.waitingTime

        if (l != null) {
            view.showWaitingTime(l)
        } else {
            view.showOngoingTrip()
            view.hideLoading()

            // Observation resumes only if it was already active before this load.
            if (state.isObservingBike) {
                observeBike(trip)
            }
        }
    }

    /**
     * A failed ongoing-trip load also stops bike observation.
     */
    private fun onOngoingTripError(e: Throwable) {
        view.hideLoading()
        state.stopObservingBike()
    }

    override fun loadContractOffer() {
        // Without a default offer id, no request is made and the no-offer screen is shown.
        val l = behavior.contract.configuration.defaultOfferId

        if (l != null) {
            loadOffer(l)
        } else {
            view.showNoOfferFragment()
        }
    }

    fun loadOpenData() {
        useCases.loadOpenData
            .execute(TransactionDetailModule.OpenDataParams(true))
            .c0(schedulers.mainThread())
            .D { onOpenDataLoading() }
            .v { onOpenDataFinally() }
            .t0(
                { onOpenDataLoaded(it) },
                { onOpenDataError(it) }
            )
            .addTo(disposables)
    }

    private fun onOpenDataLoading() {
        view.showLoading()
    }

    private fun onOpenDataFinally() {
        view.hideLoading()
    }

    private fun onOpenDataLoaded(result: TransactionDetailModule.Result) {
        view.showZones(result.zones)
        view.showStations(result.stations)
        view.refreshMap()
        // The map is recentered on the user after both success and failure.
        view.centerOnUserPosition()
    }

    private fun onOpenDataError(e: Throwable) {
        view.showErrorDialog(e)
        view.centerOnUserPosition()
    }

    fun observeBike(trip: Trip) {
        // Set before the request starts. If a later loadOngoingTrip succeeds without a waiting
        // time, observation resumes for the same trip because of this flag.
        state.isObservingBike = true

        useCases.observeBike
            .execute(
                ObserveBikeUseCase.Params(
                    trip,
                    {
                        zn.a_2.h()
                            .q(schedulers.mainThread())
                            .k { view.updateBikeConnection(BikeConnection.CONNECTING, false) }
                    }
                )
            )
            .c0(schedulers.mainThread())
            .A {
                cgvLogger.logObserveError(it)
            }
            .D {
                view.updateBikeConnection(BikeConnection.CONNECTING, false)
            }
            .C {
                // The locked flag is true only while the current state is LOCKED.
                view.updateBikeConnection(BikeConnection.CONNECTED, it.currentState == BikeState.LOCKED)
            }
            .v {
                view.updateBikeConnection(BikeConnection.DISCONNECTED, false)
            }
            .t0(
                {
                    view.hideBikeLoading()

                    // UI and logging react only to transitions. A repeated report of the same
                    // state changes nothing except hiding the bike loading.
                    if (it.isStateChanged) {
                        view.dismissBikeDialog()

                        when (it.currentState) {
                            BikeState.LOCKED -> {
                                view.showBikeLocked()
                                cgvLogger.logBikeLocked(trip)
                            }
                            // What CAN_BE_LOCKED means depends on the previous state. Coming from
                            // CAN_NOT_BE_LOCKED, the bike is ready to lock. Coming from LOCKED, it
                            // was unlocked. Coming from UNKNOWN, it is only logged, with no
                            // message.
                            BikeState.CAN_BE_LOCKED -> when (it.previousState) {
                                BikeState.CAN_NOT_BE_LOCKED -> {
                                    view.showBikeReadyToLock()
                                    cgvLogger.logBikeLockable(trip)
                                }
                                BikeState.LOCKED -> {
                                    view.showBikeUnlocked()
                                    cgvLogger.logBikeUnlocked(trip)
                                }
                                BikeState.UNKNOWN -> {
                                    cgvLogger.logBikeLockable(trip)
                                }
                                else -> {
                                    // Do nothing
                                }
                            }
                            BikeState.HANGED -> {
                                // Reloads the ongoing trip with forceActivate set.
                                loadOngoingTrip(true)
                            }
                            BikeState.TECHNICAL_ISSUE -> {
                                view.showTechnicalIssue()
                            }
                            else -> {
                                // Do nothing
                            }
                        }
                    }
                },
                {
                    when (it) {
                        is CGVException.HardwareDisabled -> view.showHardwareDisabled(it)
                        else -> view.showBikeConnectionError(it)
                    }

                    // Any observation error ends observation; the flag is cleared here.
                    state.stopObservingBike()
                }
            )
            .addTo(disposables)
    }

    override fun refreshOpenData() {
        val now = Calendar.getInstance().time
        // Refresh at most once every 10 seconds
        val refresh = if (lastRefreshTime != null) {
            // Whole seconds by integer division. With 9,999 ms elapsed, diff is 9 and nothing is
            // loaded. At 10,000 ms it is 10 and the load runs. If the clock moves backwards, diff
            // is negative and refreshes stop until the gap reaches 10 s again.
            val diff = (now.time - lastRefreshTime!!.time) / 1000
            diff >= 10
        } else {
            true
        }

        if (refresh) {
            // Stamped before the request starts. A failed or still-running refresh therefore
            // blocks the next one for 10 seconds.
            lastRefreshTime = now

            useCases.loadOpenData
                .execute(TransactionDetailModule.OpenDataParams(true, false))
                .c0(schedulers.mainThread())
                .D { onRefreshLoading() }
                .v { onRefreshFinally() }
                .t0(
                    { onOpenDataRefreshed(it) },
                    { onOpenDataRefreshError(it) }
                )
                .addTo(disposables)

        }
    }

    private fun onRefreshLoading() {
        view.showLoading()
    }

    private fun onRefreshFinally() {
        view.hideLoading()
    }

    private fun onOpenDataRefreshed(result: TransactionDetailModule.Result) {
        view.showZones(result.zones)
        view.showStations(result.stations)
        view.refreshMap()
        // Each refresh also recenters on the user position, like the initial load.
        view.centerOnUserPosition()
    }

    private fun onOpenDataRefreshError(e: Throwable) {
        view.showErrorDialog(e)
        view.centerOnUserPosition()
    }

    /**
     * Runs only for a signed-in user when rating is enabled in the contract configuration.
     */
    override fun checkVersion(previousVersion: String?, currentVersion: String) {
        val userId = accountManager.userId

        if (userId != null && behavior.contract.configuration.isRatingEnabled) {
            val oldVersionSplit = previousVersion?.split(".")
            // Only the first two dot-separated parts are compared. For example, "2.3.1" to "2.4.0"
            // qualifies, but "2.3.1" to "2.3.5" does not. A current version without a dot never
            // qualifies unless previousVersion is null.
            val versionSplit = currentVersion.split(".")

            // Only on first launch or after a major or minor version change
            val showChangeLog = oldVersionSplit == null ||
                (versionSplit.size >= 2 && (versionSplit[0] != oldVersionSplit[0] || versionSplit[1] != oldVersionSplit[1]))

            // A qualifying version change does not show anything by itself. It loads the user's
            // trips, and onTripsLoaded decides whether the rating dialog appears.
            if (showChangeLog) {
                useCases.loadTrips
                    .execute(LoadTripsUseCase.Params(userId))
                    .c0(schedulers.mainThread())
                    .t0(
                        {
                            onTripsLoaded(it)
                        },
                        {
                            view.showErrorDialog(it)
                        }
                    )
                    .addTo(disposables)
            }
        }
    }

    private fun onTripsLoaded(it: List<Trip>) {

        // The sort is ascending by startDate, so this picks the earliest trip. compareValues
        // orders null before any value, so a trip with no startDate would be picked first. An
        // empty list gives null and no dialog.
        val tripOfInterest: Trip? = it.sortedWith(Comparator { t1, t2 -> compareValues(t1.startDate, t2.startDate) })
            .firstOrNull()

        tripOfInterest?.let { trip ->
            val validRange = IntRange(10, 30)
            // A trip with no duration never triggers the rating dialog.
            val isTripValid = trip.durationInMinutes?.let { validRange.contains(it.toInt()) } ?: false
            if (isTripValid) {
                view.showAppRatingDialog()
            }
        }
    }

    override fun activateVia(location: Location?) {
        // Requires a signed-in user. The cast throws on a null userId, and it runs before the
        // permission check.
        val userId = accountManager.userId as UUID

        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else {
            useCases.activateViaUseCase
                .execute(
                    ActivateViaUseCase.Params(
                        userId,
                        useCases.loadOpenData.data.stations,
                        location,
                        { subscriptions, offers ->
                            zn.m_2.Y(subscriptions)
                                .w0(schedulers.mainThread())
                                .L { view.selectSubscription(it, offers) }
                        }
                    )
                )
                .w(schedulers.mainThread())
                .n {
                    onViaLoading(it)
                }
                .l {
                    view.hideViaLoading()
                }
                .z(
                    {
                        onViaActivated(it)
                    }, {
                        onViaError(it)
                    }
                )
                .addTo(disposables)
        }
    }

    private fun onViaLoading(disposable: ao.b_2) {
        view.showViaLoading()
    }

    private fun onViaActivated(b1: Boolean) {
        view.showViaActivated()
        return
    }

    private fun onViaError(e: Throwable) {
        Timber.c("Error with VIA : ${e.message}")
        when (e) {
            is ViaException.StationNotFullViaException -> view.showViaStationNotFull(e)
            is LocationException.Proximity -> view.showViaProximityError(e)
            is LocationException.Unavailable -> view.showLocationUnavailable()
            else -> view.showViaError(e)
        }
    }

    override fun activateOverflow(trip: Trip, location: Location?) {
        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else {
            useCases.activateOverflow
                .execute(
                    ActivateOverflowUseCase.Params(
                        trip,
                        useCases.loadOpenData.data.stations,
                        location,
                        {
                            zn.s_2.u(true)
                                .B(schedulers.mainThread())
                                .s { view.requestBluetoothForOverflowUI() }
                        }
                    )
                )
                .w(schedulers.mainThread())
                .n {
                    onOverflowLoading(it)
                }
                .l {
                    view.hideOverflowLoading()
                }
                .z(
                    {
                        onOverflowActivated(trip, it)
                    },
                    {
                        onOverflowError(it)
                    }
                )
                .addTo(disposables)
        }
    }

    private fun onOverflowLoading(disposable: ao.b_2) {
        view.showOverflowLoading()
    }

    private fun onOverflowActivated(trip: Trip, it: Boolean) {
        view.showOverflowActivated()
        view.dismissBikeDialog()
        observeBike(trip)
    }

    /**
     * HardwareDisabled shows two messages: the hardware one and the generic overflow error. Every
     * case then stops bike observation.
     */
    private fun onOverflowError(e: Throwable) {
        when (e) {
            is CGVException.HardwareDisabled -> {
                view.showHardwareDisabled(e)
                view.showOverflowError(e)
            }
            is LocationException.Proximity -> view.showOverflowProximityError(e)
            is LocationException.Unavailable -> view.showLocationUnavailable()
            is OverflowException -> when (e) {
                is OverflowException.Disabled -> view.showOverflowDisabled(e)
                is OverflowException.StationNotFull -> view.showStationNotFull(e)
                is OverflowException.StandsUnavailable -> view.showStandsUnavailable(e)
            }
            else -> view.showOverflowError(e)
        }
        state.stopObservingBike()
        useCases.observeBike.dispose()
    }

    override fun loadData(forceActivate: Boolean) {
        loadOpenData()
        loadOngoingTrip(forceActivate)
        loadAlerts()
    }

    fun loadAlerts() {
        useCases.loadData
            .execute()
            .c0(schedulers.mainThread())
            .t0(
                { onAlertsLoaded(it) },
                { onAlertsError(it) }
            )
            .addTo(disposables)
    }

    private fun onAlertsLoaded(result: AlertsUseCase.Result) {
        val alert = result.alert

        if (alert != null) {
            view.showAlert(alert, result.alertMode)
        } else {
            view.hideAlert()
        }

        // Shops are updated only when present; a null list leaves the current ones in place.
        result.shops?.let { view.showShops(it) }
    }

    private fun onAlertsError(e: Throwable) {
        // A failed alerts load hides any shown alert.
        view.hideAlert()
    }

    override fun loadSubscription(dueMonth: UUID?) {
        val userId = accountManager.userId

        // Both values are needed to load. If either is missing, or the load fails, the plain
        // subscription screen is shown.
        if (dueMonth != null && userId != null) {
            useCases.loadSubscription
                .execute(LoadSubscriptionUseCase.Params(userId, dueMonth))
                .c0(schedulers.mainThread())
                .D { onSubscriptionLoading(it) }
                .v { onSubscriptionFinally() }
                .t0(
                    { onSubscriptionLoaded(it) },
                    { onSubscriptionError(it) }
                )
                .addTo(disposables)
        } else {
            view.showSubscriptionFragment()
        }
    }

    private fun onSubscriptionLoading(disposable: ao.b_2) {
        view.showLoading()
    }

    private fun onSubscriptionFinally() {
        view.hideLoading()
    }

    private fun onSubscriptionLoaded(item: PeriodItem) {
        view.showSubscriptionPeriod(item)
    }

    private fun onSubscriptionError(e: Throwable) {
        view.showSubscriptionFragment()
    }

    override fun onBluetoothStateChanged(enabled: Boolean, activeVls: Boolean) {
        accountManager.setBluetoothEnabled(enabled)
        // VLS counts as active only while Bluetooth is also enabled.
        accountManager.setVlsActive(enabled && activeVls)
    }

    /**
     * Disposes every bike-action use case, including observeBike and both unlock variants. It is
     * called from the loadOngoingTrip chain.
     */
    fun disposeUseCases() {
        useCases.loadOngoingTrip.dispose()
        useCases.activateStopMinute.dispose()
        useCases.activateOverflow.dispose()
        useCases.observeBike.dispose()
        useCases.unlockBike.dispose()
        useCases.forceUnlockBike.dispose()
        useCases.activateViaUseCase.dispose()
    }

    override fun unlockBike(trip: Trip) {
        // The dialog is dismissed before the request starts. Unlike the other bike actions, this
        // path does not check location permission.
        view.dismissBikeDialog()
        val disposable = useCases.unlockBike
            .execute(trip)
            .w(schedulers.mainThread())
            .n {
                onUnlockLoading(it)
            }
            .k {
                view.hideBikeLoading()
            }
            .m {
                onUnlockError(trip, it)
            }
            .z(
                {
                    onUnlocked(it)
                }, {
                    logUnlockErrorNotify(it)
                }
            )

        disposable.addTo(disposables)
    }

    private fun onUnlockLoading(disposable: ao.b_2) {
        view.showUnlockLoading()
    }

    private fun onUnlockError(trip: Trip, e: Throwable) {
        cgvLogger.logUnlockError(trip, e)
    }

    private fun onUnlocked(b1: Boolean) {
        view.showUnlockRequested()
    }

    private fun logUnlockErrorNotify(e: Throwable) {
        when (e) {
            is CGVException.HardwareDisabled -> view.showHardwareDisabled(e)
            else -> view.showUnlockError(e)
        }
    }

    fun findNearestStation(location: Location): OpenDataStation? {
        // Returns null when the station list is empty. Otherwise it returns the station closest to
        // location; ties keep the first in list order.
        return useCases.loadOpenData.data.stations.minByOrNull {
            LocationUtils.distanceBetween(
                location,
                it.position
            )
        }
    }

    override fun forceUnlockBike(trip: Trip) {
        // The dialog is dismissed even when only a permission request follows.
        view.dismissBikeDialog()
        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else {
            useCases.forceUnlockBike
                .execute(
                    ForceUnlockBikeUseCase.Params(
                        trip,
                        {
                            zn.s_2.u(true)
                                .B(schedulers.mainThread())
                                .s { view.requestBluetoothForStopMinuteUI() }
                        }
                    )
                )
                .w(schedulers.mainThread())
                .n {
                    onForceUnlockLoading(it)
                }
                .l {
                    view.hideForceUnlockLoading()
                }
                .o {
                    cgvLogger.logForceUnlock(trip)
                }
                .m {
                    cgvLogger.logForceUnlockError(trip, it)
                }
                .z(
                    {
                        onForceUnlocked(trip, it)
                    },
                    {
                        onForceUnlockError(it)
                    }
                )
                .addTo(disposables)
        }
    }

    private fun onForceUnlockLoading(disposable: ao.b_2) {
        view.showForceUnlockLoading()
    }

    private fun onForceUnlocked(trip: Trip, it: Boolean) {
        view.showBikeForceUnlocked()
        // After a forced unlock, the bike is observed again for this trip.
        observeBike(trip)
        return
    }

    private fun onForceUnlockError(e: Throwable) {
        when (e) {
            is CGVException.HardwareDisabled -> view.showHardwareDisabled(e)
            else -> view.showUnlockError(e)
        }
        // Runs after the type-specific message, so every failure also shows the force-unlock
        // failure.
        view.showForceUnlockFailed(e)
    }

    override fun getOngoingTrip(): Trip? {
        // Whatever the loadOngoingTrip use case last held; this method does not load anything
        // itself.
        return useCases.loadOngoingTrip.ongoingTrip
    }
}
