/*
 * Runs the station screen. On start it shows the open data station at once, then either loads the
 * account, which sets the bookmark flag, or loads the live station state, depending on
 * authentication. Bookmark, booking and release each build an input for their use case and observe
 * the result on the main scheduler. Each is bracketed by view loading calls, and each failure type
 * is mapped to its own view message. A loaded station may start a one-second countdown, tracked in
 * reminderDisposable and replaced on every reload.
 */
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
import config.SignInBehavior
import bikeitem.BikeItem
import dateutils.compareTo
import dateutils.currentCalendar
import offer.GetOfferUseCase
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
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
 * from StationUseCases. Every subscription it starts is added to disposables.
 */
class StationPresenter @Inject constructor(
    val view: StationView,
    val useCases: StationUseCases,
    val openDataStation: OpenDataStation,
    private val behavior: SignInBehavior,
    private val schedulers: SchedulerProvider,
    private val logger: StationLogger,
) : StationPresenterContract, LifecycleAwarePresenter {

    override val disposables = CompositeDisposable()

    override val disposablesByKey: MutableMap<Any, CompositeDisposable> = LinkedHashMap()

    /**
     * Holds only the current countdown chain, so a reload or cancel can stop it alone. The same
     * chain is also in disposables, so it goes with the rest.
     */
    private var reminderDisposable: Disposable? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<LifecycleAwarePresenter>.onStateChanged(source, event)
        when (event) {
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            else -> {}
        }
    }

    override fun onStart() {
        view.showStationInfo(openDataStation)
        // Authenticated users get the account load, which sets the flag read by isBookmarked; this
        // branch starts no station load itself. Others have the menu refreshed and the station
        // loaded directly.
        if (canBookmark()) loadAccount() else {
            view.invalidateOptionsMenu()
            loadStation()
        }
    }

    override fun toggleBookmark(isBookmarked: Boolean) {
        // Bookmarking needs the station from the loaded use case output, so calls before the first
        // successful load do nothing.
        if (!useCases.loadStation.isLoaded) return
        // doFinally hides the overlay on success, error and disposal alike. Only a successful
        // write reaches showBookmarkUpdated.
        BookmarkInput(useCases.loadStation.output.station, isBookmarked)
            .let { useCases.bookmark.execute(it) }
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoadingOverlay() }
            .subscribe({ view.showBookmarkUpdated() }, ::onBookmarkError)
            .addTo(disposables)
    }

    override fun bookBike(bike: Bike) {
        // The lambdas are prompts the booking use case can call: one checks rewards for a
        // configuration, the other picks a subscription among the offers.
        // Single.just(...).subscribeOn(main) makes each view call run on the main scheduler from
        // any calling thread. Logging runs before the view callbacks, and showBookingFinished
        // follows success or error but not disposal.
        BookBikeInput(
            useCases.loadStation.output.station,
            bike,
            { configuration ->
                Single.just(configuration)
                    .subscribeOn(schedulers.mainThreadScheduler)
                    .flatMap(view::checkSufficientRewardsForBook)
            },
            { subscriptions, availableOffers ->
                Single.just(subscriptions)
                    .subscribeOn(schedulers.mainThreadScheduler)
                    .flatMap { view.selectSubscription(it, availableOffers) }
            },
        ).let { useCases.bookBike.execute(it) }
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showBookingStarted() }
            .doAfterTerminate { view.showBookingFinished() }
            .doOnSuccess { logger.bookBikeSuccess(it) }
            .doOnError { logger.bookBikeFailure(it) }
            .subscribe({ view.showBookingSuccess(it) }, { onBookBikeError(it) })
            .addTo(disposables)
    }

    override fun showStation() {
        view.showStationDetails(openDataStation)
    }

    override fun loadStation() {
        // The overlay is shown on subscribe. Results go to onStationLoaded and failures go
        // straight to the view.
        useCases.loadStation.execute(openDataStation)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showLoadingOverlay() }
            .subscribe(::onStationLoaded, view::showLoadStationError)
            .addTo(disposables)
    }

    private fun onStationLoaded(output: LoadStationResult) {
        view.showStation(output)
        if (behavior.contract.configuration.hasReminder()) scheduleReminder(output.items) else cancelReminder()
    }

    fun scheduleReminder(items: List<StationItem>) {
        // Disposing first keeps at most one countdown running when the station is reloaded.
        reminderDisposable?.dispose()
        // timer(1 s).repeat() fires about every second. takeWhile checks the items on each tick
        // and completes on the first tick with no future booking end, which is not emitted.
        // doAfterTerminate then adds one last view tick. Example: a booking ending 2.5 s away
        // passes at 1 s and 2 s and fails at 3 s, giving two ticks plus the final one.
        reminderDisposable = Single.timer(1, TimeUnit.SECONDS)
            .repeat()
            .takeWhile { now -> hasUpcomingItem(items, now) }
            .observeOn(schedulers.mainThreadScheduler)
            .doAfterTerminate { view.onCountdownTick() }
            .subscribe(::onCountdownTick, view::showErrorDialog)
            .addTo(disposables)
    }

    fun cancelReminder() {
        reminderDisposable?.dispose()
        reminderDisposable = null
    }

    fun loadContractOffer() {
        // Without a default offer id, no request is made and the no-offer view is shown.
        behavior.contract.configuration.defaultOfferId?.let { loadOffer(it) } ?: view.showNoOfferFragment()
    }

    fun loadOffer(encryptedIdOffer: Long) {
        // The Long id is passed as its decimal string, with offline entities allowed. Any failure
        // falls back to the no-offer view, not an error dialog.
        useCases.getOffer.execute(GetOfferUseCase.Params(encryptedIdOffer.toString(), useOfflineEntities = true))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showLoadingOverlay() }
            .doAfterTerminate { view.hideLoadingOverlay() }
            .subscribe(::onOfferLoaded) { view.showNoOfferFragment() }
            .addTo(disposables)
    }

    fun loadAccount() {
        useCases.loadData.execute()
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { loadAccountStarted() }
            .doAfterTerminate { view.hideLoadingOverlay() }
            .subscribe(::onAccountLoaded, view::showErrorDialog)
            .addTo(disposables)
    }

    override fun isBookmarked(): Boolean {
        // Returns the flag held by the bookmark use case, which onAccountLoaded sets for this
        // station.
        return useCases.bookmark.isBookmarked
    }

    private fun onAccountLoaded(account: Account) {
        useCases.bookmark.isBookmarked = account.bookmarkedStations.contains(openDataStation.number)
        view.showAccount(account)
    }

    private fun onOfferLoaded(offer: Offer) {
        // An offer that is not displayable is handled the same as having no offer.
        if (offer.isDisplayable) view.showOffer(offer) else view.showNoOfferFragment()
    }

    private fun onBookmarkError(throwable: Throwable) {
        // Only Unauthenticated gets its own prompt; every other error goes to the generic dialog.
        if (throwable is AccountsException.Unauthenticated) {
            view.showBookmarkUnauthenticated()
        } else {
            view.showErrorDialog(throwable)
        }
    }

    private fun onReleaseBikeError(error: Throwable) {
        view.hideProgress()
        // Branches are tested in order, and the first matching type wins. NoSubscription shows no
        // message but starts the contract offer flow. InvalidPayment passes the user from the
        // account use case.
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
        // Unlike release, an unauthenticated booking calls showUnauthenticated, and a missing
        // subscription shows a message instead of loading an offer. Rewards errors appear only
        // here.
        when (error) {
            is AccountsException.Unauthenticated -> view.showUnauthenticated()
            is RewardsException.Insufficient -> view.showInsufficientRewards()
            is RewardsException.NotConfigured -> view.showNotConfigured()
            is AccountsException.Locked -> view.showLocked()
            is AccountsException.InvalidPayment -> view.showInvalidPayment(useCases.loadData.requireUser())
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

    override fun releaseBike(bike: Bike) {
        // Location is handed over as the view's pending Single, along with the loaded and open
        // data forms of the station and a subscription prompt on the main scheduler. let yields
        // the Disposable from subscribe, and that is what is added to disposables.
        ReleaseBikeInput(
            bike,
            view.getLocation(),
            useCases.loadStation.output.station,
            openDataStation,
            { subscriptions, offers ->
                Single.just(subscriptions)
                    .subscribeOn(schedulers.mainThreadScheduler)
                    .flatMap { view.selectSubscription(it, offers) }
            }
        ).let { input ->
            useCases.releaseBike.execute(input)
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe { view.showReleasing(bike, input.station) }
                .doFinally { view.hideProgress() }
                .doOnSuccess { result -> logReleaseSuccess(bike, result) }
                .doOnError { error -> logReleaseFailure(bike, error) }
                .subscribe(
                    { result -> onReleaseBikeResult(bike, input, result) },
                    { error -> onReleaseBikeError(error) },
                )
        }.addTo(disposables)
    }

    /**
     * Runs for every emitted result, so the release is already logged as a success even when its
     * state is not OK.
     */
    private fun onReleaseBikeResult(
        bike: Bike,
        input: ReleaseBikeInput,
        result: ReleaseResult
    ) {
        // Only TransactionState.OK counts as released. Any other state hides progress and reports
        // that state.
        when (result.state) {
            TransactionState.OK -> view.showBikeReleased(bike, input.station)
            else -> {
                view.hideProgress()
                view.showTransactionError(result.state)
            }
        }
    }

    private fun onCountdownTick(tick: Long?) {
        view.onCountdownTick()
    }

    // True while at least one bike item still has a booking ending after now.
    private fun hasUpcomingItem(items: List<StationItem>, now: Long?): Boolean {
        // The clock is read once per check. Non-bike items and items without a booking or end date
        // never count, and the now argument is not used.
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

    private fun canBookmark(): Boolean {
        // Authentication state alone decides whether onStart loads the account.
        return useCases.authenticate.currentState().isAuthenticated()
    }
}
