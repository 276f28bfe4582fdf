/*
 * Drives the map screen as the view half of MapScreenPresenter: it wires buttons and menus to
 * presenter requests, and turns presenter callbacks into map items, trip-button states, toasts and
 * a progress dialog kept under the "MagicFragment" tag. Setup runs in lifecycle order: onAttach
 * attaches the presenter, onViewCreated builds the search bar, trip controls, filter popup and
 * render modes, and onMapReady applies contract features and asks the presenter to refresh.
 * Navigation requests arrive as Bundles (arguments or search results) and are resolved against
 * loaded map items in invalidateCameraPosition. A bundle whose item is not loaded yet waits in
 * pendingBundle until handlePendingEvent retries it. The view binding, the filter popup and the
 * last alert's account are state shared across these calls.
 */
package com.telmerio.vls.app.map

import alerts.OnChoiceChangedListener
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.TooltipCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.google.android.play.core.review.ReviewManagerFactory
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import com.telmerio.cyclocity.vls.core.domain.model.google.places.GooglePlaceDetails
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataPark
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.core.widget.reactivex.actionClick
import com.telmerio.cyclocity.vls.core.widget.reactivex.observeFinish
import com.telmerio.cyclocity.vls.domain.map.exception.ViaException
import com.telmerio.cyclocity.vls.domain.messages.model.notification.NotificationType
import com.telmerio.cyclocity.vls.domain.model.Order
import com.telmerio.cyclocity.vls.domain.model.account.AlertPageRedirection
import com.telmerio.cyclocity.vls.domain.model.cgv.BikeConnection
import com.telmerio.cyclocity.vls.domain.model.shops.Shop
import com.telmerio.vls.app.base.BaseDialogFragment
import com.telmerio.vls.app.itinerary.ItineraryActivity
import com.telmerio.vls.app.map.dialog.TripSelfCareDialog
import com.telmerio.vls.app.map.model.Filter
import com.telmerio.vls.app.map.model.MapEvent
import com.telmerio.vls.app.map.model.MapGroup
import com.telmerio.vls.app.map.model.MapItem
import com.telmerio.vls.app.map.search.SearchMapActivity
import com.telmerio.vls.app.map.wrapper.ClusterRenderer
import com.telmerio.vls.app.news.NewsActivity
import com.telmerio.vls.app.park.ParkActivity
import com.telmerio.vls.app.shop.detail.ShopActivity
import com.telmerio.vls.app.station.StationActivity
import com.telmerio.vls.app.station.dialog.SelectSubscriptionDialog
import com.telmerio.vls.app.subscribe.RenewalOffersActivity
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentMapBinding
import com.telmerio.vls.databinding.MapSearchFieldBinding
import com.telmerio.vls.databinding.StopMinuteCallCrcBinding
import app.intent.*
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.Single
import magic.MagicFragment
import magic.MagicMessage
import mapcore.MapWrapper
import mapfilter.ItemFilter
import mapscreen.ItineraryInfoWindow
import mapscreen.MapScreenPresenter
import mapscreen.MapScreenView
import offers.DefaultOfferDialog
import payment.PaymentInfosDialog
import review.ReviewHelper
import timeformat.TimeFormatter
import views.animateVisibility
import views.setVisible
import java.util.UUID
import javax.inject.Inject

/**
 * Hilt builds the class chain MapFragment -> Hilt_MapFragment -> BaseMapFragment and performs
 * field injection, so presenter is filled in by the framework rather than constructed here.
 */
@AndroidEntryPoint(BaseMapFragment::class)
class MapFragment : Hilt_MapFragment(), MapScreenView {

    /**
     * Injected during super.onAttach, so it must not be read before onAttach's super call returns.
     */
    @Inject
    lateinit var presenter: MapScreenPresenter

    /**
     * Created once per view in initFilterPopup during onViewCreated. onMapReady and onPause use it
     * directly, so they rely on the view having been created first. onSaveInstanceState checks
     * isInitialized before touching it.
     */
    private lateinit var mFilterPopup: FilterPopup

    /**
     * Non-null only between onCreateView and onDestroyView. Cleared on view destruction so the
     * fragment does not hold the old view tree.
     */
    private var _binding: FragmentMapBinding? = null
    /**
     * Holds a navigation bundle whose target item could not be found yet. handlePendingEvent
     * prefers it over arguments when retrying.
     */
    private var pendingBundle: Bundle? = null
    /**
     * Last account delivered with an alert. The credit-card alert path needs it to build
     * PaymentInfosDialog, and does nothing while it is null.
     */
    private var account: Account? = null
    private var resumed = false

    /**
     * Reading this before onCreateView or after onDestroyView throws a NullPointerException,
     * because _binding is null outside the view's lifetime.
     */
    private val binding: FragmentMapBinding
        get() = _binding!!

    /**
     * Runs once the map is usable. The filter popup learns which contract features exist, the
     * presenter refreshes, render-mode buttons for disabled features are hidden, and a review
     * prompt may be requested.
     */
    override fun onMapReady(savedInstanceState: Bundle?) {
        super.onMapReady(savedInstanceState)
        mFilterPopup.applyFeatures(behavior.contract.getFeatures())
        // Arguments win over saved state when both exist. For example, arguments whose
        // notification type is RIDE_END make this refresh(true), and a null result from both
        // sources gives refresh(false).
        presenter.refresh(isRideEnd(arguments ?: savedInstanceState))
        updateRenderModeButtons()
        checkReviewRequest()
    }

    /**
     * The popup restores its own saved selection before the listener is attached. The listener
     * ignores the first and third callback values and forwards only the filter list to
     * applyFilters. The filter button toggles the popup open or closed.
     */
    private fun initFilterPopup(savedInstanceState: Bundle?) {
        val filterPopup = FilterPopup(compatActivity, binding.filterButton)
        filterPopup.restoreState(savedInstanceState)
        filterPopup.setOnFiltersChangedListener { _, filters, _ -> applyFilters(filters) }
        binding.filterButton.setOnClickListener { filterPopup.toggle() }
        mFilterPopup = filterPopup
    }

    /**
     * The version string passed here is the same literal that showReviewFlow stores after a review
     * flow finishes, so the two must be changed together for the comparison to stay meaningful.
     */
    private fun checkReviewRequest() {
        // Compares the version stored after the last review flow with the current one
        presenter.checkReviewRequest(ReviewHelper.getReviewedVersion(), "2.0.3")
    }

    /**
     * Reads the render mode held by mapViewModel before wiring anything, so a mode chosen earlier
     * survives view recreation. Each of the four buttons maps to exactly one ClusterRenderer.Mode.
     */
    private fun initMapModes() {
        val mode = mapViewModel.getRenderMode()

        binding.renderModeBikesButton.setOnClickListener { setRenderMode(ClusterRenderer.Mode.BIKES) }
        binding.renderModeElectricalRemovableBatteryBikesButton.setOnClickListener {
            setRenderMode(ClusterRenderer.Mode.ELECTRICAL_REMOVABLE_BATTERY_BIKES)
        }
        binding.renderModeCargosButton.setOnClickListener { setRenderMode(ClusterRenderer.Mode.CARGOS) }
        binding.renderModePlacesButton.setOnClickListener { setRenderMode(ClusterRenderer.Mode.PLACES) }

        // Re-applying the stored mode sets the buttons' selected flags and pushes the same mode
        // back into mapViewModel.
        setRenderMode(mode)
    }

    /**
     * Wires the trip controls (stop-trip overlay, stop-minute, overflow, via, self-care), sets
     * tooltips for the render-mode buttons, resets the trip button to map mode, and connects alert
     * choices and the map action button.
     */
    private fun initMapViews() {
        binding.stopTripOverlay.setOnClickListener {
            // The overlay only reacts while the layout is in the showStopTrip state, where a tap
            // collapses back to the ongoing-trip layout. In any other state taps are ignored.
            if (binding.mapMotionLayout.currentState == R.id.showStopTrip) {
                showOngoingTrip()
            }
        }
        manageClickOnStopMinuteButton()
        manageClickOnOverflowButton()
        binding.viaButton.setOnClickListener {
            // Passes the user's current location, or null when no location item is known yet; the
            // presenter decides what to do without one.
            presenter.requestVia(mapViewModel.getMyLocation()?.getLocation())
        }
        binding.selfcareButton.setOnClickListener { showSelfCareUI() }

        TooltipCompat.setTooltipText(binding.renderModeBikesButton, getString(R.string.filter_map_titles_array_bike))
        TooltipCompat.setTooltipText(
            binding.renderModeElectricalRemovableBatteryBikesButton,
            getString(R.string.filter_map_titles_array_bike_electrical_removable_batterie)
        )
        TooltipCompat.setTooltipText(binding.renderModeCargosButton, getString(R.string.filter_map_titles_array_cargo_bike))
        TooltipCompat.setTooltipText(binding.renderModePlacesButton, getString(R.string.filter_map_titles_array_place))

        // Every new view starts in the idle free-bike state. Trip states are applied later by
        // presenter callbacks such as showOngoingTrip or showBikeConnection.
        showMapMode()

        // Routes each alert page to its target. Payments navigates, credit card opens a dialog
        // that needs the stored account, subscriptions and resubscriptions go to the presenter
        // (the latter with a uuid that may be null), and any other page is ignored.
        binding.alertView.setOnChoiceChangedListener(object : OnChoiceChangedListener {
            override fun onChoiceChanged(page: AlertPageRedirection, uuid: UUID?) {
                when (page) {
                    AlertPageRedirection.PAYMENTS -> navigateToPayments()
                    AlertPageRedirection.CREDIT_CARD -> showPaymentInfosDialog()
                    AlertPageRedirection.SUBSCRIPTIONS -> presenter.onSubscriptionsAlertClicked()
                    AlertPageRedirection.RESUBSCRIPTIONS -> presenter.onResubscriptionAlertClicked(uuid)
                    else -> Unit
                }
            }
        })
        // Looked up through requireView() rather than the binding. This works here because
        // initMapViews runs from onViewCreated, when the view exists.
        val mapActionButton = requireView().findViewById<ImageView>(R.id.mapActionButton)
        mapActionButton.visibility = View.VISIBLE
        mapActionButton.setOnClickListener { presenter.onMapActionClicked() }
    }

    /**
     * Inflates the search field and installs it as the action bar's custom view. Tapping the text
     * opens the search screen. Nothing is installed when the activity has no support action bar.
     */
    private fun initSearchBar() {
        val bindingSearch = MapSearchFieldBinding.inflate(this.layoutInflater)
        val textView: View = bindingSearch.textView
        textView.setOnClickListener { openSearch() }
        compatActivity.supportActionBar?.setCustomView(
            bindingSearch.root,
            ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    /**
     * Turns a navigation bundle into a map action. A FRIEND_INVITED event asks the presenter for a
     * free bike and uses its boolean answer as "handled". Any other event first resolves the
     * bundle's data to a loaded map item: if found, the camera moves and the bundle counts as
     * handled; if not, the bundle is kept for a later retry.
     */
    private fun invalidateCameraPosition(bundle: Bundle) {
        val event = bundle.getMapEvent()
        // Same request the idle trip button makes. The presenter's returned Boolean decides
        // whether the bundle is consumed or kept pending.
        val handled = if (event == MapEvent.FRIEND_INVITED) {
            presenter.requestFreeBike(mapViewModel.getMyLocation()?.getLocation())
        } else {
            // Null when the data type is unknown or the matching station, park, place or shop is
            // not in mapViewModel yet, for example when a search result arrives before stations
            // have loaded.
            val item = generateMapItem(bundle)
            if (item != null) {
                // With the itinerary feature off, a self-care via event only centres the map and
                // shows the free-minutes label. With it on, moveCameraToMapItem shows the label
                // and an itinerary info window instead.
                if (event == MapEvent.SELFCARE_VIA && !behavior.contract.getFeatures().isItineraryEnabled()) {
                    mapViewModel.centerOn(item) {
                        showFreeMinutes()
                    }
                } else {
                    // The event is passed on so the camera callback can choose follow-up UI, such
                    // as an info window for SEARCH or the itinerary screen for ITINERARY.
                    moveCameraToMapItem(item, event)
                }
                true
            } else {
                false
            }
        }

        // Clearing matters because the bundle may be the fragment's arguments, which
        // handlePendingEvent reads again whenever pendingBundle is null. Without clearing, each
        // later call would replay the same camera move or free-bike request.
        if (handled) {
            pendingBundle = null

            // Release the pending bundle
            bundle.clearMapEvent()
            bundle.clearMapData()
        } else {
            // Kept as-is, event and data included, so the next handlePendingEvent call (for
            // example after items load) can try again.
            pendingBundle = bundle
        }
    }

    /**
     * Matches the bundle's serialized data against items already loaded in mapViewModel: stations
     * and parks by number, Google places by place id, shops by id. Any other type, including null
     * data, yields null.
     */
    private fun generateMapItem(bundle: Bundle): MapItem? {
        return when (val serializable = bundle.getMapData()) {
            is OpenDataStation -> mapViewModel.findItem(MapGroup.STATIONS) { item: MapItem.Station ->
                item.getStation().getNumber() == serializable.getNumber()
            }
            is OpenDataPark -> mapViewModel.findItem(MapGroup.PARKS) { item: MapItem.Park ->
                item.getPark().getNumber() == serializable.getNumber()
            }
            is GooglePlaceDetails -> {
                // In case the user has searched in the map for a place. Display it on the map.
                showGooglePlace(serializable)
                // The place was just inserted as the only member of PLACES by showGooglePlace, so
                // this lookup searches that freshly set group.
                mapViewModel.findItem(MapGroup.PLACES) { item: MapItem.GooglePlace ->
                    item.getPlace().getPlaceId() == serializable.getPlaceId()
                }
            }
            is Shop -> mapViewModel.findItem(MapGroup.SHOPS) { item: MapItem.ShopItem ->
                item.getShop().getId() == serializable.getId()
            }
            else -> null
        }
    }

    /**
     * Hilt injects presenter inside super.onAttach, so the super call must come before
     * attachPresenter. Otherwise the lateinit property would still be uninitialized.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachPresenter(presenter, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for the fragment to receive onCreateOptionsMenu and onOptionsItemSelected
        // callbacks.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.menu_map, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentMapBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * The binding is released after the view is gone. Any binding access after this point,
     * including late presenter callbacks, would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Alert and news items are consumed here and return true. Any other item falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.nav_item_alert -> {
                compatActivity.openAlerts()
                true
            }
            R.id.nav_item_news -> {
                openNews()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes the filter popup so it is not left open while the fragment is paused.
        mFilterPopup.dismiss()
    }

    override fun onResume() {
        super.onResume()

        if (resumed) {
            resumed = false
        }
    }

    /**
     * Skipped when the popup was never created. When saved, initFilterPopup reads the state back
     * through restoreState on the next onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::mFilterPopup.isInitialized) {
            mFilterPopup.saveState(outState)
        }
    }

    /**
     * Clears any leftover toast on every start. The refresh only runs once the map is ready,
     * because onMapReady performs the first refresh itself. This path reads the ride-end flag from
     * arguments only, never from saved state.
     */
    override fun onStart() {
        super.onStart()
        binding.toastLayout.hideMessage()

        if (isMapReady()) {
            presenter.refresh(isRideEnd(arguments))
        }
    }

    /**
     * Order of setup: the search bar, then the trip controls (which also reset to map mode), then
     * the filter popup with restored state, and last the render modes, which re-apply the stored
     * mode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSearchBar()
        initMapViews()
        initFilterPopup(savedInstanceState)
        initMapModes()
    }

    /**
     * Displays the alert and remembers the account, so a later credit-card choice in the alert
     * view can open the payment dialog.
     */
    override fun showAlert(alert: Alert, account: Account?) {
        binding.alertView.display(alert)
        this.account = account
    }

    /**
     * A bundle left pending by an earlier attempt is retried before the arguments. Once a bundle
     * is handled, pendingBundle becomes null and the arguments, with their event and data cleared,
     * are the fallback.
     */
    override fun handlePendingEvent() {
        val bundle = pendingBundle ?: arguments

        if (bundle != null) {
            invalidateCameraPosition(bundle)
        }
    }

    /**
     * The error object is not inspected; every failure shows the same message formatted with the
     * product name.
     */
    override fun onBikeUnlockError(error: Throwable) {
        val productName = getString(R.string.product_name)
        binding.toastLayout.showMessage(getString(R.string.stop_minute_bike_unlock_error, productName))
    }

    override fun onBluetoothDisabledError(error: Throwable) {
        val productName = getString(R.string.product_name)
        binding.toastLayout.showMessage(getString(R.string.stop_minute_bluetooth_disabled, productName))
    }

    /**
     * Only stations, parks and shops open a detail screen. The listener still returns true for
     * every item, including kinds not matched here, such as Google places.
     */
    override fun onMapWrapperReady(wrapper: MapWrapper) {
        wrapper.setOnItemClickListener { item: MapItem ->
            when (item) {
                is MapItem.Station -> showStationDetail(item)
                is MapItem.Park -> showParkDetail(item)
                is MapItem.ShopItem -> showShopDetail(item)
            }
            true
        }
    }

    /**
     * Replaces the whole STATIONS group. No cluster refresh is triggered here, unlike showShops.
     */
    override fun showStations(stations: List<OpenDataStation>) {
        mapViewModel.setItems(MapGroup.STATIONS, stations.map { MapItem.Station(it) })
    }

    override fun showParks(parks: List<OpenDataPark>) {
        mapViewModel.setItems(MapGroup.PARKS, parks.map { MapItem.Park(it) })
    }

    /**
     * Replacing shops is followed by an explicit cluster refresh so the new markers are drawn.
     */
    override fun showShops(shops: List<Shop>) {
        mapViewModel.setItems(MapGroup.SHOPS, shops.map { MapItem.ShopItem(it) })
        refreshMap()
    }

    /**
     * Idle state with no trip: the trip button requests a free bike near the user, both arrows are
     * hidden, and the Bluetooth widgets and progress indicator are hidden or disabled.
     */
    override fun showMapMode() {
        binding.run {
            mapMotionLayout.transitionToState(R.id.showMap)
            selfcareViaFreeMinutes.setVisible(false)
            val productName = getString(R.string.product_name)

            magicButton.isEnabled = true
            magicButton.setOnClickListener {
                presenter.requestFreeBike(mapViewModel.getMyLocation()?.getLocation())
            }
            magicButton.findViewById<ImageView>(R.id.magicUpArrow).visibility = View.INVISIBLE
            magicButton.findViewById<ImageView>(R.id.magicIcon).setImageResource(R.drawable.ic_free_bike)
            magicButton.findViewById<TextView>(R.id.magicText).text =
                getString(R.string.free_bike, productName)
            magicButton.findViewById<ImageView>(R.id.magicDownArrow).visibility = View.INVISIBLE

            bluetoothLayout.visibility = View.INVISIBLE
            bluetoothLayout.isEnabled = false
            bluetoothConnectingView.isEnabled = false
            magicButtonProgress.isEnabled = false
        }
    }

    /**
     * While locked, the layout moves to the ongoing-trip state and the button unlocks the current
     * trip; nothing happens if the presenter has no trip. While unlocked, the button toggles the
     * stop-trip panel open and closed.
     */
    override fun showBikeConnection(connection: BikeConnection, locked: Boolean) {
        if (locked) {
            binding.mapMotionLayout.transitionToState(R.id.showOngoingTrip)
            binding.magicButton.setOnClickListener {
                presenter.currentTrip()?.also { trip -> presenter.unlockBike(trip) }
            }
        } else {
            binding.magicButton.setOnClickListener {
                if (binding.mapMotionLayout.currentState == R.id.showStopTrip) showOngoingTrip()
                else showStopTripButton()
            }
        }

        // Whether the stop-trip panel is open decides which arrow is shown. Up shows when the
        // panel is closed, down when it is open, and neither while locked. Example: unlocked with
        // the panel open gives up hidden and down visible.
        val magicButtonOpened = binding.mapMotionLayout.currentState == R.id.showStopTrip

        val productName = getString(R.string.product_name)

        binding.magicButton.findViewById<ImageView>(R.id.magicUpArrow)
            .animateVisibility(!magicButtonOpened && !locked, true)
        binding.magicButton.findViewById<TextView>(R.id.magicText).text =
            if (locked) getString(R.string.map_ongoing_trip_unlock, productName)
            else getString(R.string.map_make_stop)
        binding.magicButton.findViewById<ImageView>(R.id.magicIcon)
            .setImageResource(if (locked) R.drawable.ic_cadenas_ferme else R.drawable.ic_velo_blanc)

        binding.magicButton.findViewById<ImageView>(R.id.magicDownArrow)
            .animateVisibility(magicButtonOpened && !locked, true)

        // The enabled flags mirror the connection state: CONNECTED enables bluetoothLayout,
        // CONNECTING enables the connecting view, and any other value leaves both disabled.
        binding.bluetoothLayout.isEnabled = connection == BikeConnection.CONNECTED
        binding.bluetoothConnectingView.isEnabled = connection == BikeConnection.CONNECTING
    }

    /**
     * Shows controls for a trip in progress. Each extra control depends on both a contract feature
     * and a non-blank trip id.
     */
    override fun showOngoingTrip() {
        binding.mapMotionLayout.transitionToState(R.id.showOngoingTrip)
        val showMinuteCall = behavior.contract.getFeatures().isStopMinuteEnabled()
        val showOverflow = behavior.contract.getFeatures().isOverflowEnabled()

        val trip = presenter.currentTrip()
        // A null trip or a blank id both give false, which hides the Bluetooth layout, the
        // stop-minute button and the overflow button.
        val hasTripId = !trip?.getTripId().isNullOrBlank()
        // Example: stop-minute enabled, overflow disabled and trip id present give Bluetooth and
        // stop-minute visible with overflow hidden. Without a trip id, all three are hidden
        // whatever the features say.
        val showBluetooth = hasTripId && (showMinuteCall || showOverflow)

        binding.magicButton.isEnabled = true
        binding.magicButton.setOnClickListener { showStopTripButton() }
        binding.magicButton.findViewById<ImageView>(R.id.magicUpArrow).animateVisibility(true, true)
        binding.magicButton.findViewById<ImageView>(R.id.magicIcon).setImageResource(R.drawable.ic_velo_blanc)
        binding.magicButton.findViewById<TextView>(R.id.magicText).text =
            getString(R.string.map_make_stop)
        binding.magicButton.findViewById<ImageView>(R.id.magicDownArrow).visibility = View.INVISIBLE

        binding.bluetoothLayout.animateVisibility(showBluetooth, true)
        binding.stopMinuteButton.setVisible(showMinuteCall && hasTripId)
        binding.overflowButton.setVisible(showOverflow && hasTripId)
        // The timer starts hidden and appears only when showStopMinuteDuration supplies a value.
        binding.stopMinuteTimer.setVisible(false)

        binding.viaButton.visibility = View.VISIBLE
        binding.selfcareButton.visibility = View.VISIBLE
    }

    /**
     * Each of the four hide-progress callbacks dismisses the same tagged dialog, so whichever
     * operation is in progress, its popup closes.
     */
    override fun hideViaProgress() {
        closeMagicFragment()
    }

    override fun hideOverflowProgress() {
        closeMagicFragment()
    }

    override fun hideStopMinuteProgress() {
        closeMagicFragment()
    }

    override fun hideForceUnlockProgress() {
        closeMagicFragment()
    }

    /**
     * Both the stop-minute and overflow prompts share requestBluetoothPermission and differ only
     * in message text.
     */
    override fun askEnableBluetoothForStopMinute(): Single<Boolean> {
        return requestBluetoothPermission(R.string.stop_minute_enable_bluetooth)
    }

    override fun onBikeLocked() {
        binding.toastLayout.showMessage(getString(R.string.stop_minute_bike_locked))
    }

    override fun onStopTripTechnicalIssue() {
        binding.toastLayout.showMessage(getString(R.string.stop_trip_technical_issue))
    }

    override fun hideToast() {
        binding.toastLayout.hideMessage()
    }

    override fun onStopMinuteUnavailable(error: Throwable) {
        binding.toastLayout.showMessage(getString(R.string.stop_minute_unavailable))
    }

    override fun onStopMinuteAvailable() {
        binding.toastLayout.showMessage(getString(R.string.stop_minute_available))
    }

    override fun hideAlert() {
        binding.alertView.hide()
    }

    override fun onViaProximityError(error: Throwable) {
        // Result callbacks update the dialog opened by the matching show...Activating call, found
        // by its tag. If it has already been dismissed or was never shown, the message is dropped
        // silently.
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.via_proximity_error))
                    .icon(R.drawable.ic_popin_of_request_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun showLocationUnavailable() {
        AndroidUtils.showMessage(compatActivity, R.string.unavailable_location)
    }

    override fun requestLocationPermission() {
        compatActivity.askLocationPermission()
    }

    override fun hasLocationPermission(): Boolean {
        return compatActivity.isLocationPermissionGranted()
    }

    /**
     * Opens a new progress dialog under the shared tag. Later success and error callbacks find
     * this instance by that tag and replace its content.
     */
    override fun showViaActivating() {
        val magicFragment = MagicFragment()
        magicFragment.show(childFragmentManager, "MagicFragment")
        magicFragment.setMessage(
            MagicMessage.Builder()
                .text(getString(R.string.via_activating))
                .icon(R.drawable.ic_popin_of_request)
                .backgroundColor(R.color.colorTertiary)
                .inProgress()
                .build()
        )
    }

    override fun onViaActivated() {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            // The count is fixed at 15. It selects the plural form and is also written in front of
            // it, so formattedDuration is "15 " followed by the plural text.
            val requestedMinutes = 15
            val duration = resources.getQuantityString(
                R.plurals.itinerary_duration_minutes,
                requestedMinutes,
                requestedMinutes
            )
            val formattedDuration = "$requestedMinutes $duration"

            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.ask_via_success_message, formattedDuration, behavior.contract.serviceName))
                    .icon(R.drawable.ic_popin_of_request_ok)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun showOverflowActivating() {
        val magicFragment = MagicFragment()
        magicFragment.show(childFragmentManager, "MagicFragment")
        magicFragment.setMessage(
            MagicMessage.Builder()
                .text(getString(R.string.overflow_activating))
                .icon(R.drawable.ic_popin_of_request)
                .backgroundColor(R.color.colorTertiary)
                .inProgress()
                .build()
        )
    }

    override fun onViaError(error: Throwable) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.via_generic_error))
                    .icon(R.drawable.ic_popin_of_request_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    /**
     * Success adds a detail layout explaining how to lock the bike and a "connected" footer, then
     * closes after 10, the same value the error messages use.
     */
    override fun onStopMinuteActivated() {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.stop_minute_activate_success))
                    .detailLayout(R.layout.stop_trip_how_to_lock)
                    .icon(R.drawable.ic_popin_am_demande_ok)
                    .backgroundColor(R.color.colorTertiary)
                    .footer(R.drawable.ic_connexion_velo, getString(R.string.stop_minute_connected))
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun onStopMinuteActivateError(error: Throwable) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.stop_minute_activate_fail))
                    .icon(R.drawable.ic_popin_am_demande_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun showStopMinuteActivating() {
        val magicFragment = MagicFragment()
        magicFragment.show(childFragmentManager, "MagicFragment")
        magicFragment.setMessage(
            MagicMessage.Builder()
                .text(getString(R.string.stop_minute_activating))
                .icon(R.drawable.ic_popin_connexion_velo)
                .backgroundColor(R.color.colorTertiary)
                .inProgress()
                .build()
        )
    }

    /**
     * Success here uses 5 for auto-dismiss, shorter than the 10 used by the error popups.
     */
    override fun onForceUnlockSuccess() {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.stop_minute_bike_force_unlock_success))
                    .icon(R.drawable.ic_popin_deverrouillage_demande_ok)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(5, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun showForceUnlockInProgress() {
        val magicFragment = MagicFragment()
        magicFragment.show(childFragmentManager, "MagicFragment")
        magicFragment.setMessage(
            MagicMessage.Builder()
                .text(getString(R.string.stop_minute_bike_force_unlock_inprogress))
                .icon(R.drawable.ic_popin_deverrouillage_demande)
                .backgroundColor(R.color.colorTertiary)
                .inProgress()
                .build()
        )
    }

    /**
     * The error popup embeds a layout with a call button that navigates to contact us. The built
     * message is handed to setMessage through let.
     */
    override fun onForceUnlockError(error: Throwable) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            MagicMessage.Builder()
                .text(getString(R.string.stop_minute_bike_force_unlock_error))
                .contentLayout(R.layout.stop_minute_call_crc) { _, inflated ->
                    val callBinding = StopMinuteCallCrcBinding.bind(inflated)
                    callBinding.callButton.setOnClickListener { navigateToContactUs() }
                }
                .icon(R.drawable.ic_popin_deverrouillage_demande_ko)
                .backgroundColor(R.color.colorTertiary)
                .autoDismiss(10, null)
                .completed()
                .build()
                .let(fragment::setMessage)
        }
    }

    override fun onBikeUnlocked() {
        binding.toastLayout.showMessage(getString(R.string.stop_minute_bike_unlock_success))
    }

    override fun showDefaultOffer(defaultOffer: Offer) {
        DefaultOfferDialog(compatActivity, defaultOffer).show()
    }

    override fun onOverflowNoAvailableStandsError(error: Throwable) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.overflow_not_available_stands_error))
                    .icon(R.drawable.ic_popin_of_request_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    /**
     * Passes the period's order and the period itself as intent extras to the renewal offers
     * screen.
     */
    override fun showRenewalOffers(periodItem: PeriodItem) {
        Intent(compatActivity, RenewalOffersActivity::class.java).apply {
            setOrder(periodItem.getOrder())
            setSubscriptionPeriod(periodItem)
            startActivity(this)
        }
    }

    override fun onOverflowStationError(error: Throwable) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.overflow_station_error))
                    .icon(R.drawable.ic_popin_of_request_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun onOverflowProximityError(error: Throwable) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.overflow_proximity_error))
                    .icon(R.drawable.ic_popin_of_request_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun onOverflowActivated() {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.overflow_activate_success))
                    .detailLayout(R.layout.stop_trip_how_to_lock)
                    .icon(R.drawable.ic_popin_of_request_ok)
                    .backgroundColor(R.color.colorTertiary)
                    .footer(R.drawable.ic_connexion_velo, getString(R.string.stop_minute_connected))
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun onTripUpdated() {
    }

    override fun onOverflowActivateError(error: Throwable) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.overflow_activate_fail))
                    .icon(R.drawable.ic_popin_of_request_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    /**
     * The button and its progress indicator are always set to opposite enabled flags. Disabling
     * the button turns the progress indicator on.
     */
    override fun disableMagicButton() {
        binding.magicButton.isEnabled = false
        binding.magicButtonProgress.isEnabled = true
    }

    override fun enableMagicButton() {
        binding.magicButton.isEnabled = true
        binding.magicButtonProgress.isEnabled = false
    }

    /**
     * Formats the station-full message from the exception's available-stand count and station
     * number.
     */
    override fun onViaStationFullError(error: ViaException.StationNotFullViaException) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(
                        getString(
                            R.string.via_station_full_error,
                            error.getAvailableStands(),
                            error.getStationNumber()
                        )
                    )
                    .icon(R.drawable.ic_popin_of_request_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    override fun onOverflowNotFullStationError(error: Throwable) {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is MagicFragment) {
            fragment.setMessage(
                MagicMessage.Builder()
                    .text(getString(R.string.overflow_not_full_station_error))
                    .icon(R.drawable.ic_popin_of_request_ko)
                    .backgroundColor(R.color.colorTertiary)
                    .autoDismiss(10, null)
                    .completed()
                    .build()
            )
        }
    }

    /**
     * The dialog is shown immediately when this is called, not on subscription. Each SELECT click
     * emits the subscription read from the click's intent.
     */
    override fun selectSubscription(subscriptions: List<Subscription>, offers: List<Offer>): Observable<Subscription> {
        val selectSubscriptionDialog = SelectSubscriptionDialog(context!!, subscriptions, offers).apply { show() }
        return selectSubscriptionDialog.actionClick(VLSDialog.Action.SELECT)
            .map(Intent::getSubscription)
    }

    /**
     * Uses the Play review API. Only a successful review request launches the flow. When the flow
     * completes, whatever its outcome, the shared version string is stored so checkReviewRequest
     * can compare it. A failed request stores nothing.
     */
    override fun showReviewFlow() {
        val manager = ReviewManagerFactory.create(requireContext())
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(requireActivity(), reviewInfo)
                flow.addOnCompleteListener {
                    ReviewHelper.setReviewedVersion("2.0.3")
                }
            }
        }
    }

    /**
     * The dialog is shown eagerly. singleOrError turns the finish stream into a Single that fails
     * unless exactly one result arrives. Only OK counts as consent, and both the consent and the
     * "do not ask" checkbox are reported to the presenter before the consent is emitted.
     */
    private fun requestBluetoothPermission(message: Int): Single<Boolean> {
        val dialog = VLSDialog.Builder(compatActivity)
            .setMessage(message)
            .setPositiveButton(R.string.permission_dialog_yes)
            .setNegativeButton(R.string.permission_dialog_no)
            .setDoNotAskEnabled(true)
            .show()
        return dialog.observeFinish()
            .singleOrError()
            .map { (action, intent) ->
                val doNotAskAgain = intent.getBooleanExtra(BaseDialogFragment.DO_NOT_ASK_KEY, false)
                val mustEnable = action == VLSDialog.Action.OK
                presenter.onBluetoothDialogResult(doNotAskAgain, mustEnable)
                mustEnable
            }
    }

    @SuppressLint("MissingPermission")
    private fun checkBluetoothThen(onResult: (Boolean) -> Unit) {
        // Delegates to bluetoothHelper, which calls onResult with whether Bluetooth ended up on.
        // Callers act only on true.
        bluetoothHelper.requestEnable(
            compatActivity,
            getString(R.string.permission_bluetooth_dialog_message),
            null,
            onResult
        )
    }

    override fun refreshMap() {
        mapViewModel.refreshClusters()
    }

    /**
     * Marks the station as selected on the map, then opens its detail screen with request code
     * 10013, whose result is handled in onActivityResult.
     */
    override fun showStationDetail(item: MapItem.Station) {
        mapViewModel.selectMapItem(item)
        val userLocation = mapViewModel.getMyLocation()?.getLocation()

        startActivityForResult(
            Intent(compatActivity, StationActivity::class.java).apply {
                setUserLocation(userLocation)
                setOpenDataStation(item.getStation())
            },
            10013
        )
    }

    /**
     * navigateSafe is an extension used for every navigation in this class.
     */
    fun navigateToPayments() {
        findNavController()
            .navigateSafe(R.id.action_map_to_payments)
    }

    fun navigateToContactUs() {
        findNavController()
            .navigateSafe(R.id.nav_contact_us)
    }

    private fun navigateToAccount() {
        findNavController()
            .navigateSafe(R.id.action_map_to_account)
    }

    override fun navigateToOffers() {
        findNavController()
            .navigateSafe(R.id.action_map_to_offers)
    }

    /**
     * Does nothing while no account has been received from showAlert. Confirming with OK starts an
     * order in the contract currency with request code 10011, which has no branch in
     * onActivityResult below, so its result is ignored here.
     */
    fun showPaymentInfosDialog() {
        val account = account

        if (account != null) {
            PaymentInfosDialog(compatActivity, account)
                .apply {
                    setOnActionListener { action, _ ->
                        when (action) {
                            VLSDialog.Action.OK -> {
                                Order("", 0.0, this@MapFragment.behavior.contract.currency, true)
                                    .also { order ->
                                        this@MapFragment.startOrderActivity(order, 10011)
                                    }
                            }
                            else -> Unit
                        }
                    }
                    show()
                }
        }
    }

    /**
     * Opens the stop-trip panel. A second tap on the trip button goes back to showOngoingTrip, and
     * the arrows flip to show that the panel is open.
     */
    fun showStopTripButton() {
        binding.mapMotionLayout.transitionToState(R.id.showStopTrip)
        binding.magicButton.setOnClickListener { showOngoingTrip() }
        binding.magicButton.findViewById<ImageView>(R.id.magicUpArrow).visibility = View.INVISIBLE
        binding.magicButton.findViewById<ImageView>(R.id.magicDownArrow).visibility = View.VISIBLE
    }

    private fun openNews() {
        val intent = Intent(context, NewsActivity::class.java)
        context?.startActivity(intent)
    }

    /**
     * Follow-up UI runs only after the camera move finishes. SEARCH and SELFCARE_VIA add an info
     * window only when itineraries are enabled. ITINERARY opens the itinerary screen directly, and
     * any other event, including null, does nothing more.
     */
    private fun moveCameraToMapItem(item: MapItem, mapEvent: MapEvent?) {
        mapViewModel.moveCameraTo(item) {
            when (mapEvent) {
                MapEvent.SEARCH -> {
                    if (behavior.contract.getFeatures().isItineraryEnabled()) {
                        showItineraryInfoWindow(item)
                    }
                }
                MapEvent.ITINERARY -> showItineraryUI(item)
                MapEvent.SELFCARE_VIA -> {
                    if (behavior.contract.getFeatures().isItineraryEnabled()) {
                        showFreeMinutes()
                        showItineraryInfoWindow(item)
                    }
                }
                else -> { }
            }
        }
    }

    /**
     * The label is the resource text with a "+ " prefix and stays visible until showMapMode hides
     * it.
     */
    private fun showFreeMinutes() {
        val freeMinuteString = getString(R.string.selfcare_free_minutes)
        binding.selfcareViaFreeMinutes.text = "+ $freeMinuteString"
        binding.selfcareViaFreeMinutes.setVisible(true)
    }

    /**
     * Replaces the PLACES group with this single place, so only the most recent searched place
     * stays on the map.
     */
    fun showGooglePlace(place: GooglePlaceDetails) {
        mapViewModel.setItems(MapGroup.PLACES, listOf(MapItem.GooglePlace(place)))
        refreshMap()
    }

    /**
     * The info window's itinerary action opens showItineraryUI for the same item.
     */
    fun showItineraryInfoWindow(item: MapItem) {
        val infoWindow = ItineraryInfoWindow(compatActivity, item)
        infoWindow.setOnItineraryClickListener(this::showItineraryUI)
        mapViewModel.showInfoWindow(infoWindow)
    }

    /**
     * Departure is the user's location item when known, otherwise the destination itself. The map
     * origin is also passed, and the screen opens with fade animations.
     */
    fun showItineraryUI(item: MapItem) {
        val transitionAnimOptions =
            ActivityOptionsCompat.makeCustomAnimation(compatActivity, android.R.anim.fade_in, android.R.anim.fade_out)

        startActivity(
            Intent(context, ItineraryActivity::class.java).apply {
                setItineraryDepartureItem(mapViewModel.getMyLocation() ?: item)
                setItineraryArrivalItem(item)
                setMapOriginItem(mapViewModel.getMapOrigin())
            },
            transitionAnimOptions.toBundle()
        )
    }

    fun showParkDetail(item: MapItem.Park) {
        mapViewModel.selectMapItem(item)
        val userLocation = mapViewModel.getMyLocation()?.getLocation()

        startActivityForResult(
            Intent(compatActivity, ParkActivity::class.java).apply {
                setUserLocation(userLocation)
                setOpenDataPark(item.getPark())
            },
            10019
        )
    }

    fun showShopDetail(item: MapItem.ShopItem) {
        mapViewModel.selectMapItem(item)
        val userLocation = mapViewModel.getMyLocation()?.getLocation()

        startActivity(Intent(compatActivity, ShopActivity::class.java).apply {
            setUserLocation(userLocation)
            setShopDetail(item.getShop())
        })
    }

    /**
     * Only the electric-bike and cargo buttons depend on contract features. The bikes and places
     * buttons stay visible.
     */
    private fun updateRenderModeButtons() {
        val electricalBikesEnabled = behavior.contract.getFeatures().isElectricalRemovableBatteryBikesEnabled()
        binding.renderModeElectricalRemovableBatteryBikesButton.setVisible(electricalBikesEnabled)
        val cargoBikesEnabled = behavior.contract.getFeatures().isCargoBikesEnabled()
        binding.renderModeCargosButton.setVisible(cargoBikesEnabled)
    }

    /**
     * Exactly one of the four buttons ends up selected for any mode value, then the mode is stored
     * in mapViewModel, which initMapModes reads back on the next view.
     */
    fun setRenderMode(mode: ClusterRenderer.Mode) {
        binding.renderModeBikesButton.isSelected = mode == ClusterRenderer.Mode.BIKES
        binding.renderModeElectricalRemovableBatteryBikesButton.isSelected =
            mode == ClusterRenderer.Mode.ELECTRICAL_REMOVABLE_BATTERY_BIKES
        binding.renderModeCargosButton.isSelected = mode == ClusterRenderer.Mode.CARGOS
        binding.renderModePlacesButton.isSelected = mode == ClusterRenderer.Mode.PLACES
        mapViewModel.setRenderMode(mode)
    }

    /**
     * Only the FORCE_UNLOCK operation is acted on, and only with a current trip and Bluetooth
     * turned on. A missing or different "OPERATION" extra does nothing.
     */
    fun showSelfCareUI() {
        val dialog = TripSelfCareDialog(compatActivity)
        dialog.setOnActionListener { action, intent ->
            if (action == VLSDialog.Action.SELECT) {
                val operation = intent?.getSerializableExtra("OPERATION") as? TripSelfCareDialog.Operation

                when (operation) {
                    TripSelfCareDialog.Operation.FORCE_UNLOCK -> {
                        presenter.currentTrip()?.also { trip ->
                            checkBluetoothThen { bluetoothOn ->
                                if (bluetoothOn) presenter.forceUnlock(trip)
                            }
                        }
                    }
                    else -> Unit
                }
            }
        }

        dialog.show()
    }

    /**
     * Dismisses whatever dialog sits under the shared tag; does nothing when none is present.
     */
    private fun closeMagicFragment() {
        val fragment = childFragmentManager.findFragmentByTag("MagicFragment")
        if (fragment is DialogFragment) fragment.dismiss()
    }

    /**
     * Shows the formatted stop-minute duration. showOngoingTrip hides the timer again.
     */
    override fun showStopMinuteDuration(stopMinuteDuration: Long) {
        binding.stopMinuteTimer.text = TimeFormatter.formatDuration(stopMinuteDuration)
        binding.stopMinuteTimer.setVisible(true)
    }

    override fun askEnableBluetoothForOverflow(): Single<Boolean> {
        return requestBluetoothPermission(R.string.overflow_enable_bluetooth)
    }

    /**
     * Does nothing when the fragment is not attached to a context.
     */
    override fun navigateToSubscriptions() {
        context?.also {
            it.navigateTo(R.id.nav_subscriptions)
        }
    }

    /**
     * The search result comes back with request code 10009, and its extras are fed to
     * invalidateCameraPosition.
     */
    fun openSearch() {
        val userLocation = mapViewModel.getMyLocation()

        startActivityForResult(
            Intent(compatActivity, SearchMapActivity::class.java).apply {
                setUserLocation(userLocation?.getLocation())
            },
            10009
        )
    }

    /**
     * Results other than RESULT_OK, or without data, are ignored. A search result without extras
     * is ignored too, because of the return inside the branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK || data == null) return

        when (requestCode) {
            10009 -> {
                invalidateCameraPosition(data.extras ?: return)
            }
            // Park result: showing offers takes priority over centering on the user, so a result
            // carrying both flags opens offers.
            10019 -> {
                if (data.isShowOffers()) navigateToOffers()
                else if (data.isShowMyLocation()) mapViewModel.centerOnMyLocation(false)
            }
            // Station result: centering on the user comes first, then offers, then the account
            // profile, and only the first true flag is acted on.
            10013 -> {
                if (data.isShowMyLocation()) mapViewModel.centerOnMyLocation(false)
                else if (data.isShowOffers()) navigateToOffers()
                else if (data.isShowAccountProfile()) navigateToAccount()
            }
        }
    }

    /**
     * Rebuilds every group's filter from the selected filter types, then redraws the clusters
     * once.
     */
    private fun applyFilters(filters: List<Filter.Type>) {
        val stations: Boolean = filters.contains(Filter.Type.STATIONS)
        val banking: Boolean = filters.contains(Filter.Type.BANKING_STATIONS)
        val parks: Boolean = filters.contains(Filter.Type.PARKS)

        // When the station filter feature is on and neither STATIONS nor BANKING_STATIONS is
        // selected, every station is hidden.
        val bikePredicate: ItemFilter<MapItem.Station> = if (
            behavior.contract.getFeatures().isStationFilterEnabled()
            && !stations
            && !banking
        ) {
            ItemFilter.hideAll()
        } else {
            object : ItemFilter<MapItem.Station> {
                override fun accept(item: MapItem.Station): Boolean {
                    val currentStation: OpenDataStation = item.getStation()
                    // Examples: with STATIONS selected, every station passes. With only
                    // BANKING_STATIONS selected, only banking stations pass. With nothing selected
                    // and the feature off, !banking is true, so every station passes.
                    return stations || !banking || currentStation.isBanking()
                }
            }
        }

        // Parks are all shown or all hidden depending on whether PARKS is selected. Places and
        // shops below are always shown.
        val parkPredicate: ItemFilter<MapItem> = if (parks) {
            ItemFilter.showAll()
        } else {
            ItemFilter.hideAll()
        }

        mapViewModel.setFilter(MapGroup.STATIONS, bikePredicate)
        mapViewModel.setFilter(MapGroup.PARKS, parkPredicate)
        mapViewModel.setFilter(MapGroup.PLACES, ItemFilter.showAll())
        mapViewModel.setFilter(MapGroup.SHOPS, ItemFilter.showAll())

        refreshMap()
    }

    /**
     * An overflow request needs a current trip and Bluetooth turned on. It also sends the user's
     * location, or null when unknown.
     */
    private fun manageClickOnOverflowButton() {
        binding.overflowButton.setOnClickListener {
            presenter.currentTrip()?.also { trip ->
                checkBluetoothThen { bluetoothOn ->
                    if (bluetoothOn) presenter.requestOverflow(trip, mapViewModel.getMyLocation()?.getLocation())
                }
            }
        }
    }

    /**
     * Same guard as overflow: a current trip and Bluetooth turned on, but no location is sent.
     */
    private fun manageClickOnStopMinuteButton() {
        binding.stopMinuteButton.setOnClickListener {
            presenter.currentTrip()?.also { trip ->
                checkBluetoothThen { bluetoothOn ->
                    if (bluetoothOn) presenter.requestStopMinute(trip)
                }
            }
        }
    }

    /**
     * A null bundle, or any notification type other than RIDE_END, gives false.
     */
    private fun isRideEnd(bundle: Bundle?): Boolean {
        return bundle?.getNotificationType() == NotificationType.RIDE_END
    }
}
