/*
 * Shows one station and acts on its bikes. The presenter, attached from restoreState, reports the
 * account first; that stores it, refreshes the menu and loads the station, whose bike rows are
 * rebuilt and then refreshed by countdown ticks. The presenter also pulls data back through
 * Singles: the rider's location, a chosen subscription and a points check. Failures end in sign-in
 * dialogs or in messages whose result intent, on OK, goes back to the map and closes the screen.
 */
package com.telmerio.vls.app.station

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import app.intent.getSubscription
import app.intent.setShowAccountProfile
import app.intent.setShowMyLocation
import app.intent.setShowOffers
import bikeitem.BikeItem
import booking.BookingResult
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.domain.model.TransactionState
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.station.Station
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.core.widget.reactivex.actionClick
import com.telmerio.cyclocity.vls.domain.map.exception.LocationException
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.app.dialogs.UserEvent
import com.telmerio.vls.app.signin.SignInDialog
import com.telmerio.vls.app.station.dialog.SelectSubscriptionDialog
import com.telmerio.vls.bruxelles.R
import config.SignInBehavior
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Single
import stationitem.StationItem
import usecases.LoadStationUseCase.LoadStationResult
import javax.inject.Inject

/**
 * A station opened from the map: its bikes, to book or release, and its bookmark. The map reads
 * the result's flag to show the offers, the rider's location or the account.
 */
@AndroidEntryPoint(BaseActivity::class)
class StationActivity : Hilt_StationActivity(), StationView {

    @Inject
    lateinit var presenter: StationPresenterContract

    /**
     * Passed on to every sign-in dialog this screen opens.
     */
    @Inject
    lateinit var behavior: SignInBehavior

    /**
     * Set by showAccount and read by the points check; before any account arrives it counts as
     * zero points.
     */
    private var account: Account? = null

    /**
     * The items from the last station load; row indexes in the bikes layout follow their BikeItem
     * order.
     */
    private var items: List<StationItem> = emptyList()

    /**
     * Resolved on first use, which must come after setContentView.
     */
    private val bikes by lazy { findViewById<LinearLayout>(R.id.station_bikes) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station)
        setupToolbar(ViewBinding { findViewById<View>(R.id.station_root) }, true)
    }

    /**
     * The base start sequence has the behaviour: the presenter starts with the screen from here.
     */
    override fun restoreState(state: Bundle?) {
        attachPresenter(presenter, this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.station_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The title follows the presenter's current bookmark state; invalidateOptionsMenu makes
        // this run again.
        menu.findItem(R.id.action_bookmark)
            .setTitle(if (presenter.isBookmarked()) R.string.station_unbookmark else R.string.station_bookmark)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // Asks for the opposite of the current state; the outcome comes back as
        // showBookmarkUpdated or an unauthenticated prompt.
        R.id.action_bookmark -> true.also { presenter.toggleBookmark(!presenter.isBookmarked()) }
        R.id.action_details -> true.also { presenter.showStation() }
        else -> super.onOptionsItemSelected(item)
    }

    /** One overlay for the screen's loadings. */
    override fun showLoading() = showLoadingOverlay()

    override fun showLoadingOverlay() {
        findViewById<View>(R.id.loading_overlay).isVisible = true
    }

    override fun hideLoadingOverlay() {
        findViewById<View>(R.id.loading_overlay).isVisible = false
    }

    override fun showStationInfo(station: OpenDataStation) {
        title = station.name
    }

    /**
     * The overlay is hidden before the error shows, so the screen does not stay blocked.
     */
    override fun showLoadStationError(it: Throwable) {
        hideLoadingOverlay()
        showErrorDialog(it)
    }

    override fun showStation(output: LoadStationResult) {
        hideLoadingOverlay()
        items = output.items
        bikes.removeAllViews()
        // Only BikeItem entries get a row; other station items are skipped. Each row's buttons
        // call the presenter with that row's bike.
        items.filterIsInstance<BikeItem>().forEach { item ->
            val row = layoutInflater.inflate(R.layout.bike_item, bikes, false)
            row.findViewById<TextView>(R.id.bike_number).text = getString(R.string.bike_number, item.bike.number)
            row.findViewById<View>(R.id.book_button).setOnClickListener { presenter.bookBike(item.bike) }
            row.findViewById<View>(R.id.release_button).setOnClickListener { presenter.releaseBike(item.bike) }
            bikes.addView(row)
        }
        // Ticks once at once, so booking times show without waiting for the next tick.
        onCountdownTick()
    }

    /** Each booked bike shows the time left on its booking. */
    override fun onCountdownTick() {
        // The index among BikeItems matches the child index because rows were added in this same
        // filtered order. Example: 125000 ms left shows 125000 / 60000 = 2 minutes and 125000 /
        // 1000 % 60 = 5 seconds. A bike without a booking counts from 0, which is negative, so its
        // text is empty.
        items.filterIsInstance<BikeItem>().forEachIndexed { index, item ->
            val left = (item.booking?.endDate?.time ?: 0) - System.currentTimeMillis()
            bikes.getChildAt(index).findViewById<TextView>(R.id.bike_booking).text =
                if (left > 0) getString(R.string.bike_booked, left / 60000, left / 1000 % 60) else ""
        }
    }

    override fun showStationDetails(station: OpenDataStation) {
        // A station without a position passes null latitude and longitude to the format.
        AlertDialog.Builder(this)
            .setTitle(station.name)
            .setMessage(getString(R.string.station_details, station.number, station.position?.latitude, station.position?.longitude))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showAccount(account: Account) {
        this.account = account
        // The menu is rebuilt and the station loaded only after the account is known.
        invalidateOptionsMenu()
        presenter.loadStation()
    }

    override fun showErrorDialog(e: Throwable) {
        AndroidUtils.showErrorDialog(this, e)
    }

    /**
     * Each sign-in prompt carries the event that needed authentication.
     */
    override fun showBookmarkUnauthenticated() = signIn(UserEvent.ADD_STATION_TO_FAVORITE)

    override fun showLoginRequired() = signIn(UserEvent.FREE_BIKE)

    override fun showUnauthenticated() = signIn(UserEvent.BOOK_BIKE)

    override fun showBookmarkUpdated() {
        invalidateOptionsMenu()
        Toast.makeText(this, R.string.station_bookmark_updated, Toast.LENGTH_SHORT).show()
    }

    /**
     * These messages carry a result flag, so OK returns it to the map and closes the screen.
     */
    override fun showNoOfferFragment() = message(R.string.station_no_offer, Intent().setShowOffers(true))

    override fun showOffer(offer: Offer) = message(getString(R.string.station_offer, offer.name), Intent().setShowOffers(true))

    override fun showNoSubscription() = message(R.string.station_no_subscription, Intent().setShowOffers(true))

    override fun showProximityError() = message(R.string.station_proximity, Intent().setShowMyLocation(true))

    override fun showLocked() = message(R.string.account_locked, Intent().setShowAccountProfile(true))

    override fun showInvalidPayment(account: Account?) =
        message(R.string.invalid_payment, Intent().setShowAccountProfile(true))

    /**
     * Without a result, OK only dismisses the dialog and the screen stays open.
     */
    override fun showLocationUnavailable() = message(R.string.location_unavailable)

    override fun showGpsDisabled() = message(R.string.gps_disabled)

    override fun showBookCancelled() = message(R.string.booking_cancelled)

    override fun showReleaseCancelled() = message(R.string.release_cancelled)

    override fun showInsufficientRewards() = message(R.string.rewards_insufficient)

    override fun showNotConfigured() = message(R.string.rewards_not_configured)

    /**
     * The failed transaction state's name goes into the message.
     */
    override fun showTransactionError(state: TransactionState) = message(getString(R.string.release_failed, state.name))

    override fun showReleaseError(error: Throwable) = showErrorDialog(error)

    override fun showBookError(error: Throwable) = showErrorDialog(error)

    override fun showReleasing(bike: Bike, station: Station) = showProgressMessage(getString(R.string.releasing, bike.number))

    override fun hideProgress() = hideLoading()

    /**
     * Reloads so the released bike leaves the list.
     */
    override fun showBikeReleased(bike: Bike, station: Station) {
        message(getString(R.string.bike_released, bike.number))
        presenter.loadStation()
    }

    override fun showBookingStarted() = showProgressMessage(getString(R.string.booking))

    override fun showBookingFinished() = hideLoading()

    /** The station reloads so that the booking shows its end. */
    override fun showBookingSuccess(result: BookingResult) {
        message(getString(R.string.bike_booked_message, result.bikeNumber))
        presenter.loadStation()
    }

    /** The rider's points, as last loaded, against the booking's price. */
    override fun checkSufficientRewardsForBook(configuration: Configuration): Single<Boolean> =
        Single.just((account?.points ?: 0) >= configuration.points)

    override fun selectSubscription(subscriptions: List<Subscription>, offers: List<Offer>): Single<Subscription> {
        // The dialog shows at once; the Single emits the subscription from the intent of the first
        // SELECT click, and fails if the click stream ends without one.
        val selectSubscriptionDialog = SelectSubscriptionDialog(this, subscriptions, offers).apply { show() }
        return selectSubscriptionDialog.actionClick(VLSDialog.Action.SELECT)
            .map(Intent::getSubscription)
            .firstOrError()
    }

    /** The GPS's last fix, read from Android's LocationManager when asked. */
    override fun getLocation(): Single<Location> = Single.fromCallable {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) throw LocationException.GPSDisabled()
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val fix = if (granted) manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) else null
        fix?.let { Location(it.latitude, it.longitude) } ?: throw LocationException.Unavailable()
    }

    /** Back signed in, the screen starts again and reloads. */
    private fun signIn(event: UserEvent) = SignInDialog(this, true, event, accountManager, behavior).show()

    /**
     * Resolves the string resource, then defers to the text version.
     */
    private fun message(text: Int, result: Intent? = null) = message(getString(text), result)

    /** With a [result], OK hands it to the map and closes the screen. */
    private fun message(text: String, result: Intent? = null) {
        AlertDialog.Builder(this)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (result != null) {
                    setResult(RESULT_OK, result)
                    finish()
                }
            }
            .show()
    }
}
