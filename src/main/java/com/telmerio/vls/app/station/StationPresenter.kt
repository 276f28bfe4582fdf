package com.telmerio.vls.app.station

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.domain.model.TransactionState
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.widget.reactivex.UserException
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import com.telmerio.cyclocity.vls.domain.map.exception.LocationException
import com.telmerio.cyclocity.vls.domain.rewards.RewardsException
import com.telmerio.vls.app.LifecycleAwarePresenter
import analytics.StationLogger
import appbehavior.SignInBehavior
import bikeitem.BikeItem
import dateutils.compareTo
import dateutils.currentCalendar
import getoffer.GetOfferUseCase.GetOfferInput
import mvp.SchedulerProvider
import stationitem.StationItem
import transaction.ReleaseResult
import usecases.BookBikeUseCase.BookBikeInput
import usecases.BookmarkUseCase.BookmarkInput
import usecases.LoadStationUseCase.LoadStationResult
import usecases.ReleaseBikeUseCase.ReleaseBikeInput
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Presenter for one station screen. It is bound to a single openDataStation and drives StationView
 * from StationUseCases. Every subscription it starts is passed to ki.j_2.b together with
 * disposables.
 */
class StationPresenter @Inject constructor(
    val view: StationView,
    val useCases: StationUseCases,
    val openDataStation: OpenDataStation,
    private val behavior: SignInBehavior,
    private val schedulers: SchedulerProvider,
    private val logger: StationLogger,
) : StationPresenterContract, LifecycleAwarePresenter {

    override val disposables: ao.a_2 = ao.a_2()

    override val disposablesByKey: MutableMap<Any, ao.a_2> = LinkedHashMap()

    private var reminderDisposable: ao.b_2? = null

    /**
     * The super call handles the event before ON_DESTROY triggers onDestroy.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<LifecycleAwarePresenter>.onStateChanged(source, event)
        when (event) {
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            else -> {}
        }
    }

    /**
     * Open-data info is shown right away, before any use case runs. Authenticated users load their
     * account first so the bookmark state can be known; everyone else refreshes the menu and loads
     * the station.
     */
    override fun onStart() {
        view.showStationInfo(openDataStation)
        if (canBookmark()) loadAccount() else {
            view.invalidateOptionsMenu()
            loadStation()
        }
    }

    override fun toggleBookmark(isBookmarked: Boolean) {
        // A no-op until the station has loaded, because the input below reads
        // loadStation.output.station.
        if (!useCases.loadStation.isLoaded) return
        BookmarkInput(useCases.loadStation.output.station, isBookmarked)
            .let { useCases.bookmark.execute(it) }
            .q(schedulers.ui())
            .o { view.showLoading() }
            .j { view.hideLoadingOverlay() }
            .s({ view.showBookmarkUpdated() }, ::onBookmarkError)
            .let { ki.j_2.b(it, disposables) }
    }

    /**
     * The use case gets two callbacks so it can ask the view mid-flow: one checks rewards against
     * a configuration, the other picks a subscription among the available offers. Both are built
     * with schedulers.ui().
     */
    override fun bookBike(bike: Bike) {
        BookBikeInput(
            useCases.loadStation.output.station,
            bike,
            { configuration ->
                zn.m_2.Y(configuration)
                    .w0(schedulers.ui())
                    .L(view::checkSufficientRewardsForBook)
            },
            { subscriptions, availableOffers ->
                zn.m_2.Y(subscriptions)
                    .w0(schedulers.ui())
                    .L { view.selectSubscription(it, availableOffers) }
            },
        ).let { useCases.bookBike.execute(it) }
            .c0(schedulers.ui())
            .D { view.showBookingStarted() }
            .v { view.showBookingFinished() }
            .C { logger.bookBikeSuccess(it) }
            .A { logger.bookBikeFailure(it) }
            .t0({ view.showBookingSuccess(it) }, { onBookBikeError(it) })
            .let { ki.j_2.b(it, disposables) }
    }

    override fun showStation() {
        view.showStationDetails(openDataStation)
    }

    override fun loadStation() {
        useCases.loadStation.execute(openDataStation)
            .c0(schedulers.ui())
            .D { view.showLoadingOverlay() }
            .t0(::onStationLoaded, view::showLoadStationError)
            .let { ki.j_2.b(it, disposables) }
    }

    /**
     * The reminder follows the contract setting on every load. When the setting is off, any
     * countdown from an earlier load is cancelled.
     */
    private fun onStationLoaded(output: LoadStationResult) {
        view.showStation(output)
        if (behavior.contract.settings.hasReminder()) scheduleReminder(output.items) else cancelReminder()
    }

    /**
     * Any previous countdown is disposed first, so at most one reminderDisposable is live. It
     * ticks once per second and checks hasUpcomingItem against the items captured here. Those
     * items change only when the station is loaded again.
     */
    fun scheduleReminder(items: List<StationItem>) {
        reminderDisposable?.dispose()
        reminderDisposable = zn.m_2.B0(1, TimeUnit.SECONDS)
            .i0()
            .y0 { now -> hasUpcomingItem(items, now) }
            .c0(schedulers.ui())
            .v { view.onCountdownTick() }
            .t0(::onCountdownTick, view::showErrorDialog)
            .let { ki.j_2.b(it, disposables) }
    }

    /**
     * When nothing is scheduled, this only resets the field to null.
     */
    fun cancelReminder() {
        reminderDisposable?.dispose()
        reminderDisposable = null
    }

    fun loadContractOffer() {
        // With no encrypted offer id in the contract settings, the no-offer fragment is shown
        // directly.
        behavior.contract.settings.encryptedIdOffer?.let { loadOffer(it) } ?: view.showNoOfferFragment()
    }

    /**
     * Offline entities are allowed. Any failure shows the no-offer fragment rather than an error
     * dialog.
     */
    fun loadOffer(encryptedIdOffer: Long) {
        useCases.getOffer.execute(GetOfferInput(encryptedIdOffer, useOfflineEntities = true))
            .c0(schedulers.ui())
            .D { view.showLoadingOverlay() }
            .v { view.hideLoadingOverlay() }
            .t0(::onOfferLoaded) { view.showNoOfferFragment() }
            .let { ki.j_2.b(it, disposables) }
    }

    fun loadAccount() {
        useCases.loadData.execute()
            .c0(schedulers.ui())
            .D { loadAccountStarted() }
            .v { view.hideLoadingOverlay() }
            .t0(::onAccountLoaded, view::showErrorDialog)
            .let { ki.j_2.b(it, disposables) }
    }

    override fun isBookmarked(): Boolean {
        return useCases.bookmark.isBookmarked
    }

    /**
     * The bookmark flag is set from the station number before showAccount runs, so the view reads
     * the updated isBookmarked.
     */
    private fun onAccountLoaded(account: Account) {
        useCases.bookmark.isBookmarked = account.bookmarkedStations.contains(openDataStation.number)
        view.showAccount(account)
    }

    private fun onOfferLoaded(offer: Offer) {
        if (offer.isAvailable) view.showOffer(offer) else view.showNoOfferFragment()
    }

    /**
     * An unauthenticated user gets a dedicated message. Every other error opens the generic
     * dialog.
     */
    private fun onBookmarkError(throwable: Throwable) {
        if (throwable is AccountsException.Unauthenticated) {
            view.showBookmarkUnauthenticated()
        } else {
            view.showErrorDialog(throwable)
        }
    }

    /**
     * Progress is hidden before any outcome is shown. A missing subscription starts the offer flow
     * instead of showing an error.
     */
    private fun onReleaseBikeError(error: Throwable) {
        view.hideProgress()
        when (error) {
            is AccountsException.Unauthenticated -> view.showLoginRequired()
            is AccountsException.Locked -> view.showLocked()
            is AccountsException.InvalidPayment -> view.showInvalidPayment(useCases.loadData.requireUser())
            is AccountsException.NoSubscription -> loadContractOffer()
            is LocationException.GPSDisabled -> view.showGpsDisabled()
            is LocationException.Proximity -> view.showProximityError()
            is LocationException.Unavailable -> view.showLocationUnavailable()
            is UserException.Cancelled -> view.showReleaseCancelled()
            else -> view.showReleaseError(error)
        }
    }

    private fun onBookBikeError(error: Throwable) {
        // requireUser runs for every error kind, not only InvalidPayment.
        val account = useCases.loadData.requireUser()
        when (error) {
            is AccountsException.Unauthenticated -> view.showUnauthenticated()
            is RewardsException.Insufficient -> view.showInsufficientRewards()
            is RewardsException.NotConfigured -> view.showNotConfigured()
            is AccountsException.Locked -> view.showLocked()
            is AccountsException.InvalidPayment -> view.showInvalidPayment(account)
            is AccountsException.NoSubscription -> view.showNoSubscription()
            is UserException.Cancelled -> view.showBookCancelled()
            else -> view.showBookError(error)
        }
    }

    private fun loadAccountStarted() {
        view.showLoading()
    }

    private fun logReleaseSuccess(bike: Bike, result: ReleaseResult) {
        logger.logReleaseSuccess(bike, result)
    }

    private fun logReleaseFailure(bike: Bike, error: Throwable) {
        logger.logReleaseFailure(bike, error)
    }

    /**
     * The input holds the view's location and both station models. It is kept in scope so
     * showReleasing and onReleaseBikeResult use the same input.station.
     */
    override fun releaseBike(bike: Bike) {
        ReleaseBikeInput(
            bike,
            view.getLocation(),
            useCases.loadStation.output.station,
            openDataStation,
            { subscriptions, offers ->
                zn.m_2.Y(subscriptions)
                    .w0(schedulers.ui())
                    .L { view.selectSubscription(it, offers) }
            }
        ).let { input ->
            useCases.releaseBike.execute(input)
                .c0(schedulers.ui())
                .D { view.showReleasing(bike, input.station) }
                .x { view.hideProgress() }
                .C { result -> logReleaseSuccess(bike, result) }
                .A { error -> logReleaseFailure(bike, error) }
                .t0(
                    { result -> onReleaseBikeResult(bike, input, result) },
                    { error -> onReleaseBikeError(error) },
                )
        }.let { ki.j_2.b(it, disposables) }
    }

    private fun onReleaseBikeResult(
        bike: Bike,
        input: ReleaseBikeInput,
        result: ReleaseResult
    ) {
        // Only OK counts as released. A successful call with any other state is reported as a
        // transaction error.
        when (result.state) {
            TransactionState.OK -> view.showBikeReleased(bike, input.station)
            else -> {
                view.hideProgress()
                view.showTransactionError(result.state)
            }
        }
    }

    /**
     * The tick value is ignored.
     */
    private fun onCountdownTick(tick: Long?) {
        view.onCountdownTick()
    }

    // True while at least one bike item still has a booking ending after now.
    private fun hasUpcomingItem(items: List<StationItem>, now: Long?): Boolean {
        // The now argument is unused; the comparison is against currentCalendar(). Non-bike items
        // and bikes with no booking or no end date count as not upcoming, and an empty list gives
        // false.
        val calendar = currentCalendar()
        return items.any { item ->
            if (item is BikeItem) {
                val bookingDate = item.booking?.endDate
                bookingDate != null && bookingDate.compareTo(calendar) > 0
            } else {
                false
            }
        }
    }

    /**
     * Bookmarking needs the contracts state to be authenticated.
     */
    private fun canBookmark(): Boolean {
        return useCases.contracts.state.isAuthenticated
    }
}
