/*
 * Drives the map screen: each user action or load request runs a use case from MapUseCases as an
 * Rx chain, observes it on the main-thread scheduler, and turns the result or error into calls on
 * MapScreenView. Every chain subscribed here is added to the shared disposables set. The
 * stop-minute, overflow and force-unlock actions each start observeBike on success, and
 * observeBike reports connection and lock changes to the view. state.isObservingBike records that
 * observation is wanted, so a later ongoing-trip load can restart it. The free-bike, VIA and
 * overflow actions read the station list held on the loadOpenData use case, and lastRefreshTime
 * throttles refreshOpenData.
 */
package com.telmerio.vls.app.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

import offer.GetOfferUseCase
import tripsdomain.LoadTripsUseCase
import config.SignInBehavior
import mapscreen.MapScreenPresenter
import presentation.MapPresenterState
import presentation.MapUseCases
import mapscreen.MapScreenView
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import scheduling.SchedulerProvider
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
import usecases.LoadOpenDataUseCase

import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.UUID

import javax.inject.Inject

import timber.log.Timber

import cgvlogging.CgvLogger
import logging.Logger

/**
 * The constructor supplies the collaborators, while behavior is injected into a field afterwards.
 * The class is also registered as a lifecycle observer so that it can react to ON_STOP.
 */
class MapPresenter @Inject constructor(
    val view: MapScreenView,
    val state: MapPresenterState,
    val useCases: MapUseCases,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider,
    private val logger: Logger,
    private val cgvLogger: CgvLogger
) : MapScreenPresenter, LifecycleEventObserver {

    /**
     * Field-injected and lateinit, so reading it before injection throws. It is read only by
     * onMapActionClicked and checkReviewRequest.
     */
    @Inject
    lateinit var behavior: SignInBehavior

    /**
     * Stays null until the first refreshOpenData call that passes the throttle. After that it
     * holds the time of the last refresh that was started.
     */
    private var lastRefreshTime: Date? = null

    /**
     * Holds every subscription this presenter creates, so clearing it cancels all pending requests
     * at once.
     */
    override val disposables: CompositeDisposable = CompositeDisposable()

    private fun onOfferLoading(
        disposable: Disposable
    ) {
        view.showLoading()
    }

    private fun onOfferFinally() {
        view.hideLoading()
    }

    private fun onOfferLoaded(offer: Offer) {
        // An offer that cannot be displayed falls back to the offer list, which is also where
        // onOfferError sends the user. Either way the user ends up on an offers screen.
        if (offer.isDisplayable) {
            view.showDefaultOffer(offer)
        } else {
            view.navigateToOffers()
        }
    }

    private fun onOfferError(e: Throwable) {
        view.navigateToOffers()
    }

    fun loadOffer(id: Long) {
        // The id is passed as a string. doOnSubscribe shows the spinner and doFinally hides it,
        // and doFinally also runs on error and on disposal.
        useCases.getOffer
            .execute(GetOfferUseCase.Params(id.toString(), true))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onOfferLoading(it) }
            .doFinally { onOfferFinally() }
            .subscribe(
                { onOfferLoaded(it) },
                { onOfferError(it) }
            )
            .addTo(disposables)
    }

    /**
     * Returns true only when a nearest station was found and its detail shown. It returns false
     * when permission is missing, when location is null, or when the held station list is empty,
     * because findNearestStation then gives null.
     */
    override fun requestFreeBike(location: Location?): Boolean {
        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else if (location == null) {
            view.showLocationUnavailable()
        } else {
            // The return inside let is a non-local return from requestFreeBike, which works
            // because let is inline. A null station skips it and falls through to return false.
            findNearestStation(location)?.let {
                val mapItem = MapItem.Station(it)
                view.showStationDetail(mapItem)
                return true
            }
        }

        return false
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_STOP is acted on, and it delegates to onStop. Every other lifecycle event is
        // ignored.
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                onStop()
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun requestStopMinute(trip: Trip) {
        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else {
            // The lambda in Params lets the use case ask the user to enable Bluetooth. Starting
            // from Single.just on the main-thread scheduler makes the view dialog run on that
            // thread, whatever thread the use case calls it from.
            useCases.activateStopMinute
                .execute(
                    ActivateStopMinuteUseCase.Params(
                        trip,
                        {
                            Single.just(true)
                                .subscribeOn(schedulers.mainThreadScheduler)
                                .flatMap { view.askEnableBluetoothForStopMinute() }
                        }
                    )
                )
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe {
                    onStopMinuteLoading(it)
                }
                .doOnDispose {
                    view.hideStopMinuteProgress()
                }
                .subscribe(
                    {
                        onStopMinuteActivated(trip, it)
                    }, {
                        onStopMinuteError(it)
                    }
                )
                .addTo(disposables)
        }
    }

    private fun onStopMinuteLoading(disposable: Disposable) {
        view.showStopMinuteActivating()
    }

    /**
     * Activation hands over to bike observation, so the lock-state transitions from observeBike
     * drive the next UI steps.
     */
    private fun onStopMinuteActivated(trip: Trip, activated: Boolean) {
        view.onStopMinuteActivated()
        view.hideToast()
        observeBike(trip)
    }

    private fun onStopMinuteError(e: Throwable) {
        // The specific message comes first and the generic activate error is shown afterwards in
        // every case. Then observation is stopped both in state and in the observeBike use case,
        // so that no stale connection indicator remains.
        when (e) {
            is CGVException.HardwareDisabled -> view.onBluetoothDisabledError(e)
            else -> view.onStopMinuteUnavailable(e)
        }

        view.onStopMinuteActivateError(e)
        view.showBikeConnection(BikeConnection.DISCONNECTED, false)
        state.stopObservingBike()
        useCases.observeBike.dispose()
    }

    fun loadOngoingTrip(forceActivate: Boolean) {
        // Params carries true and the caller's forceActivate flag. Emissions arrive through
        // doOnNext, so this chain can deliver more than one result. Disposing it runs
        // disposeUseCases, which tears down every bike-action use case.
        useCases.loadOngoingTrip
            .execute(OngoingTripUseCase.Params(true, forceActivate))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onOngoingTripLoading() }
            .doFinally { view.hideLoading() }
            .doOnDispose { disposeUseCases() }
            .doOnNext {
                logger.logOngoingTrip(it)
            }
            .doOnError {
                logger.logError(it)
            }
            .subscribe(
                { onOngoingTripLoaded(it) },
                { onOngoingTripError(it) }
            )
            .addTo(disposables)
    }

    private fun onOngoingTripLoading() {
        view.showLoading()
    }

    private fun onOngoingTripLoaded(result: OngoingTripUseCase.Result) {
        val trip = result.trip
        val waitingTime = result.waitingTime

        // A non-null waitingTime means the stop-minute countdown is shown instead of the trip. The
        // spinner is then hidden by doFinally in loadOngoingTrip when the chain ends.
        if (waitingTime != null) {
            view.showStopMinuteDuration(waitingTime)
        } else {
            view.showOngoingTrip()
            view.hideLoading()

            // Observation restarts only if it was marked as wanted earlier, for example after a
            // stop-minute, overflow or force-unlock activation. A plain trip load never starts it.
            if (state.isObservingBike) {
                observeBike(trip)
            }
        }
    }

    private fun onOngoingTripError(e: Throwable) {
        view.hideLoading()
        // Clearing the flag means a later successful load will not restart bike observation.
        state.stopObservingBike()
    }

    override fun onMapActionClicked() {
        // With no configured default offer the user goes straight to the offer list. Otherwise the
        // offer is loaded and shown, or it falls back to the list.
        val defaultOfferId = behavior.contract.configuration.defaultOfferId

        if (defaultOfferId != null) {
            loadOffer(defaultOfferId)
        } else {
            view.navigateToOffers()
        }
    }

    fun loadOpenData() {
        // Same display flow as refreshOpenData, but it has no throttle and passes a single flag to
        // OpenDataParams.
        useCases.loadOpenData
            .execute(LoadOpenDataUseCase.OpenDataParams(true))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onOpenDataLoading() }
            .doFinally { onOpenDataFinally() }
            .subscribe(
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

    private fun onOpenDataLoaded(result: LoadOpenDataUseCase.Result) {
        // Parks and stations are drawn and the map is redrawn before the pending event is handled.
        view.showParks(result.zones)
        view.showStations(result.stations)
        view.refreshMap()
        view.handlePendingEvent()
    }

    private fun onOpenDataError(e: Throwable) {
        view.showErrorDialog(e)
        // The pending event is handled on the error path as well, so a failed load does not leave
        // it waiting. Only disposal skips it.
        view.handlePendingEvent()
    }

    fun observeBike(trip: Trip) {
        // Set before subscribing so that onOngoingTripLoaded can restart observation later. It is
        // cleared only by stopObservingBike on an error path.
        state.isObservingBike = true

        useCases.observeBike
            .execute(
                ObserveBikeUseCase.Params(
                    trip,
                    {
                        // The callback given to the use case shows CONNECTING on the main-thread
                        // scheduler, so the use case can signal a reconnect attempt through it.
                        Completable.complete()
                            .observeOn(schedulers.mainThreadScheduler)
                            .doOnComplete { view.showBikeConnection(BikeConnection.CONNECTING, false) }
                    }
                )
            )
            .observeOn(schedulers.mainThreadScheduler)
            .doOnError {
                cgvLogger.logObserveError(it)
            }
            .doOnSubscribe {
                view.showBikeConnection(BikeConnection.CONNECTING, false)
            }
            .doOnNext {
                // Each emission marks the bike as connected, and the second argument is true only
                // while the current state is LOCKED.
                view.showBikeConnection(BikeConnection.CONNECTED, it.currentState == BikeState.LOCKED)
            }
            .doFinally {
                // Runs on completion, on error and on disposal, so the indicator falls back to
                // DISCONNECTED whenever observation ends.
                view.showBikeConnection(BikeConnection.DISCONNECTED, false)
            }
            .subscribe(
                {
                    // The magic button is re-enabled on every emission. The view reactions below
                    // run only when the use case reports that the state changed.
                    view.enableMagicButton()

                    if (it.isStateChanged) {
                        view.hideToast()

                        when (it.currentState) {
                            BikeState.LOCKED -> {
                                view.onBikeLocked()
                                cgvLogger.logBikeLocked(trip)
                            }
                            // The reaction to CAN_BE_LOCKED depends on where the bike came from.
                            // From CAN_NOT_BE_LOCKED it offers the stop minute, from LOCKED it
                            // reports an unlock, and from UNKNOWN it only logs. Any other previous
                            // state does nothing.
                            BikeState.CAN_BE_LOCKED -> when (it.previousState) {
                                BikeState.CAN_NOT_BE_LOCKED -> {
                                    view.onStopMinuteAvailable()
                                    cgvLogger.logBikeLockable(trip)
                                }
                                BikeState.LOCKED -> {
                                    view.onBikeUnlocked()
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
                                // A HANGED state reloads the ongoing trip with forceActivate set
                                // to true. If state.isObservingBike is still set, that load calls
                                // observeBike again.
                                loadOngoingTrip(true)
                            }
                            BikeState.TECHNICAL_ISSUE -> {
                                view.onStopTripTechnicalIssue()
                            }
                            else -> {
                                // Do nothing
                            }
                        }
                    }
                },
                {
                    // Errors are logged by doOnError first and the indicator goes to DISCONNECTED
                    // in doFinally. This handler picks the message and clears the observation
                    // flag.
                    when (it) {
                        is CGVException.HardwareDisabled -> view.onBluetoothDisabledError(it)
                        else -> view.onStopMinuteUnavailable(it)
                    }

                    state.stopObservingBike()
                }
            )
            .addTo(disposables)
    }

    override fun refreshOpenData() {
        val now = Calendar.getInstance().time
        // Refresh at most once every 10 seconds
        val refresh = if (lastRefreshTime != null) {
            // Integer division truncates to whole seconds. If the last refresh was at 0 ms and now
            // is 9999 ms, then 9999 / 1000 = 9 and the refresh is skipped; at 10000 ms the result
            // is 10 and it runs. If the clock moves backwards the difference is negative, and no
            // refresh runs until it is 10 s past the stored time again.
            val diff = (now.time - lastRefreshTime!!.time) / 1000
            diff >= 10
        } else {
            true
        }

        if (refresh) {
            // The time is stored before the request starts, so a failed or still-running request
            // still blocks further refreshes for 10 seconds.
            lastRefreshTime = now

            useCases.loadOpenData
                .execute(LoadOpenDataUseCase.OpenDataParams(true, false))
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe { onRefreshLoading() }
                .doFinally { onRefreshFinally() }
                .subscribe(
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

    /**
     * Same handling as onOpenDataLoaded, including handlePendingEvent after the map redraw.
     */
    private fun onOpenDataRefreshed(result: LoadOpenDataUseCase.Result) {
        view.showParks(result.zones)
        view.showStations(result.stations)
        view.refreshMap()
        view.handlePendingEvent()
    }

    private fun onOpenDataRefreshError(e: Throwable) {
        view.showErrorDialog(e)
        view.handlePendingEvent()
    }

    override fun checkReviewRequest(previousVersion: String?, currentVersion: String) {
        val userId = accountManager.userId

        // The check needs a signed-in user and rating enabled in the configuration. If either is
        // missing, nothing happens.
        if (userId != null && behavior.contract.configuration.isRatingEnabled) {
            val oldVersionSplit = previousVersion?.split(".")
            val versionSplit = currentVersion.split(".")

            // Only on first launch or after a major or minor version change
            val showChangeLog = oldVersionSplit == null ||
                (versionSplit.size >= 2 && (versionSplit[0] != oldVersionSplit[0] || versionSplit[1] != oldVersionSplit.getOrNull(1)))

            if (showChangeLog) {
                useCases.loadTrips
                    .execute(LoadTripsUseCase.Params(userId))
                    .observeOn(schedulers.mainThreadScheduler)
                    .subscribe(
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

        // The sort is ascending by startDate, so this picks the most recent trip. compareValues
        // orders null before any value, so a trip with no startDate is picked only when no trip
        // has one. An empty list gives null and no dialog.
        val tripOfInterest: Trip? = it.sortedWith(Comparator { t1, t2 -> compareValues(t1.startDate, t2.startDate) })
            .lastOrNull()

        tripOfInterest?.let { trip ->
            val validRange = IntRange(10, 30)
            val isTripValid = trip.durationInMinutes?.let { validRange.contains(it.toInt()) } ?: false
            if (isTripValid) {
                view.showReviewFlow()
            }
        }
    }

    override fun requestVia(location: Location?) {
        // This requires a signed-in user: the cast runs before the permission check, and with a
        // null userId it throws.
        val userId = accountManager.userId as UUID

        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else {
            // The use case gets the held station list, the possibly null location, and a callback.
            // Through the callback it can ask the user, on the main-thread scheduler, to pick one
            // of the given subscriptions, with the offers supplied for the choice.
            useCases.activateViaUseCase
                .execute(
                    ActivateViaUseCase.Params(
                        userId,
                        useCases.loadOpenData.data.stations,
                        location,
                        { subscriptions, offers ->
                            Observable.just(subscriptions)
                                .subscribeOn(schedulers.mainThreadScheduler)
                                .flatMap { view.selectSubscription(it, offers) }
                        }
                    )
                )
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe {
                    onViaLoading(it)
                }
                .doOnDispose {
                    // Progress is hidden here only on disposal. The success and error paths rely
                    // on the view callbacks, except for Unavailable in onViaError, which hides it
                    // explicitly.
                    view.hideViaProgress()
                }
                .subscribe(
                    {
                        onViaActivated(it)
                    }, {
                        onViaError(it)
                    }
                )
                .addTo(disposables)
        }
    }

    private fun onViaLoading(disposable: Disposable) {
        view.showViaActivating()
    }

    private fun onViaActivated(activated: Boolean) {
        view.onViaActivated()
        return
    }

    private fun onViaError(e: Throwable) {
        Timber.e("Error with VIA : ${e.message}")
        // Known VIA and location failures get their own messages. An unavailable location also
        // hides the progress before telling the user, and any other error goes to the generic VIA
        // error.
        when (e) {
            is ViaException.StationNotFullViaException -> view.onViaStationFullError(e)
            is LocationException.Proximity -> view.onViaProximityError(e)
            is LocationException.Unavailable -> {
                view.hideViaProgress()
                view.showLocationUnavailable()
            }
            else -> view.onViaError(e)
        }
    }

    override fun requestOverflow(trip: Trip, location: Location?) {
        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else {
            // Same structure as requestStopMinute, but the use case also gets the held stations
            // and the location, and its Bluetooth prompt uses the overflow-specific dialog.
            useCases.activateOverflow
                .execute(
                    ActivateOverflowUseCase.Params(
                        trip,
                        useCases.loadOpenData.data.stations,
                        location,
                        {
                            Single.just(true)
                                .subscribeOn(schedulers.mainThreadScheduler)
                                .flatMap { view.askEnableBluetoothForOverflow() }
                        }
                    )
                )
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe {
                    onOverflowLoading(it)
                }
                .doOnDispose {
                    view.hideOverflowProgress()
                }
                .subscribe(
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

    private fun onOverflowLoading(disposable: Disposable) {
        view.showOverflowActivating()
    }

    private fun onOverflowActivated(trip: Trip, it: Boolean) {
        view.onOverflowActivated()
        view.hideToast()
        observeBike(trip)
    }

    private fun onOverflowError(e: Throwable) {
        // A disabled adapter shows both the Bluetooth and the generic activation error. The nested
        // when on OverflowException maps each listed subtype to its own station message.
        when (e) {
            is CGVException.HardwareDisabled -> {
                view.onBluetoothDisabledError(e)
                view.onOverflowActivateError(e)
            }
            is LocationException.Proximity -> view.onOverflowProximityError(e)
            is LocationException.Unavailable -> {
                view.hideOverflowProgress()
                view.showLocationUnavailable()
            }
            is OverflowException -> when (e) {
                is OverflowException.Disabled -> view.onOverflowStationError(e)
                is OverflowException.StationNotFull -> view.onOverflowNotFullStationError(e)
                is OverflowException.StandsUnavailable -> view.onOverflowNoAvailableStandsError(e)
            }
            else -> view.onOverflowActivateError(e)
        }
        // Whatever the error, observation is stopped and the observeBike use case disposed,
        // matching onStopMinuteError.
        state.stopObservingBike()
        useCases.observeBike.dispose()
    }

    override fun refresh(forceActivate: Boolean) {
        // The three requests are started one after another and run independently, so they can
        // finish in any order.
        loadOpenData()
        loadOngoingTrip(forceActivate)
        loadAlerts()
    }

    fun loadAlerts() {
        // Alerts come from the loadData use case and show no loading indicator. On failure only
        // the alert banner is hidden.
        useCases.loadData
            .execute()
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe(
                { onAlertsLoaded(it) },
                { onAlertsError(it) }
            )
            .addTo(disposables)
    }

    private fun onAlertsLoaded(result: AlertsUseCase.Result) {
        val alert = result.alert

        if (alert != null) {
            view.showAlert(alert, result.account)
        } else {
            view.hideAlert()
        }

        // Shops are pushed only when the result carries them. A null list leaves whatever the view
        // already shows.
        result.shops?.let { view.showShops(it) }
    }

    private fun onAlertsError(e: Throwable) {
        view.hideAlert()
    }

    override fun onResubscriptionAlertClicked(dueMonth: UUID?) {
        val userId = accountManager.userId

        // Renewal offers need both a due month and a signed-in user. Otherwise, or when loading
        // the subscription fails, the user is sent to the subscriptions screen.
        if (dueMonth != null && userId != null) {
            useCases.loadSubscription
                .execute(LoadSubscriptionUseCase.Params(userId, dueMonth))
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe { onSubscriptionLoading(it) }
                .doFinally { onSubscriptionFinally() }
                .subscribe(
                    { onSubscriptionLoaded(it) },
                    { onSubscriptionError(it) }
                )
                .addTo(disposables)
        } else {
            view.navigateToSubscriptions()
        }
    }

    private fun onSubscriptionLoading(disposable: Disposable) {
        view.showLoading()
    }

    private fun onSubscriptionFinally() {
        view.hideLoading()
    }

    private fun onSubscriptionLoaded(item: PeriodItem) {
        view.showRenewalOffers(item)
    }

    private fun onSubscriptionError(e: Throwable) {
        view.navigateToSubscriptions()
    }

    override fun onBluetoothDialogResult(activeVls: Boolean, enabled: Boolean) {
        accountManager.setBluetoothEnabled(enabled)
        // VLS is marked active only if Bluetooth was enabled and activeVls was requested. For
        // example, enabled false with activeVls true stores false for both.
        accountManager.setVlsActive(enabled && activeVls)
    }

    /**
     * Disposes every bike-action use case, including observeBike and both unlock variants. It is
     * called when the loadOngoingTrip chain is disposed.
     */
    fun disposeUseCases() {
        // The observation flag in state is not reset here, so a later successful ongoing-trip load
        // still restarts observation.
        useCases.loadOngoingTrip.dispose()
        useCases.activateStopMinute.dispose()
        useCases.activateOverflow.dispose()
        useCases.observeBike.dispose()
        useCases.unlockBike.dispose()
        useCases.forceUnlockBike.dispose()
        useCases.activateViaUseCase.dispose()
    }

    override fun unlockBike(trip: Trip) {
        view.hideToast()
        // Unlike forceUnlock, this path does not check location permission. The magic button is
        // disabled on subscribe and re-enabled by doAfterTerminate after success or error, but not
        // on disposal.
        val disposable = useCases.unlockBike
            .execute(trip)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe {
                onUnlockLoading(it)
            }
            .doAfterTerminate {
                view.enableMagicButton()
            }
            .doOnError {
                // doOnError logs the failure for the trip before the subscriber shows the error
                // message.
                onUnlockError(trip, it)
            }
            .subscribe(
                {
                    onUnlocked(it)
                }, {
                    showUnlockError(it)
                }
            )

        disposable.addTo(disposables)
    }

    private fun onUnlockLoading(disposable: Disposable) {
        view.disableMagicButton()
    }

    private fun onUnlockError(trip: Trip, e: Throwable) {
        cgvLogger.logUnlockError(trip, e)
    }

    private fun onUnlocked(unlocked: Boolean) {
        view.onTripUpdated()
    }

    private fun showUnlockError(e: Throwable) {
        when (e) {
            is CGVException.HardwareDisabled -> view.onBluetoothDisabledError(e)
            else -> view.onBikeUnlockError(e)
        }
    }

    fun findNearestStation(location: Location): OpenDataStation? {
        // minByOrNull gives null for an empty list and the first station when distances tie. The
        // scan runs over whatever station list the loadOpenData use case currently holds.
        return useCases.loadOpenData.data.stations.minByOrNull {
            LocationUtils.distanceBetween(
                location,
                it.position
            )
        }
    }

    override fun forceUnlock(trip: Trip) {
        // The toast is hidden even when the permission request branch is taken.
        view.hideToast()
        if (!view.hasLocationPermission()) {
            view.requestLocationPermission()
        } else {
            useCases.forceUnlockBike
                .execute(
                    ForceUnlockBikeUseCase.Params(
                        trip,
                        {
                            // This reuses the stop-minute Bluetooth dialog rather than an
                            // unlock-specific one.
                            Single.just(true)
                                .subscribeOn(schedulers.mainThreadScheduler)
                                .flatMap { view.askEnableBluetoothForStopMinute() }
                        }
                    )
                )
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe {
                    onForceUnlockLoading(it)
                }
                .doOnDispose {
                    view.hideForceUnlockProgress()
                }
                .doOnSuccess {
                    cgvLogger.logForceUnlock(trip)
                }
                .doOnError {
                    cgvLogger.logForceUnlockError(trip, it)
                }
                .subscribe(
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

    private fun onForceUnlockLoading(disposable: Disposable) {
        view.showForceUnlockInProgress()
    }

    /**
     * A successful forced unlock starts bike observation, the same as the stop-minute and overflow
     * activations.
     */
    private fun onForceUnlocked(trip: Trip, it: Boolean) {
        view.onForceUnlockSuccess()
        observeBike(trip)
        return
    }

    private fun onForceUnlockError(e: Throwable) {
        // The specific message is shown first, and onForceUnlockError follows in every case.
        // Unlike the stop-minute and overflow errors, observation is not stopped here.
        when (e) {
            is CGVException.HardwareDisabled -> view.onBluetoothDisabledError(e)
            else -> view.onBikeUnlockError(e)
        }
        view.onForceUnlockError(e)
    }

    override fun currentTrip(): Trip? {
        // Returns the trip held by the ongoing-trip use case rather than loading one, so it
        // reflects whatever that use case last stored.
        return useCases.loadOngoingTrip.ongoingTrip
    }
}
