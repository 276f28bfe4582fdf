/*
 * Robolectric tests that drive the trip screens of the map against a stub server whose JSON state
 * each test edits before or during the run. Each test seeds that state through small builders
 * (trip, bike, alert, station), launches NavigationActivity, and finds the MapFragment nested two
 * fragment managers deep. It then polls with AppRun.idleUntil until the shown texts, dialogs or
 * recorded server requests match. Server state is reset and a session id stored before every test,
 * so the app starts signed in. reload cycles the activity's lifecycle without recreating it, so
 * tests keep using the same fragment afterwards.
 */
package com.telmerio.vls

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import app.intent.getOrder
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmerio.vls.app.map.BaseMapFragment
import com.telmerio.vls.app.map.MapFragment
import com.telmerio.vls.app.map.model.MapItem
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.subscribe.RenewalOffersActivity
import com.telmerio.vls.bruxelles.R
import magic.MagicFragment
import offers.DefaultOfferDialog
import org.matomo.sdk.extra.MatomoApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payment.PaymentInfosDialog
import server.StubServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MapTripTest {

    companion object {
        private const val USER = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private const val MONTH = "0b7e5c1a-2f3d-4e5f-8a9b-1c2d3e4f5a6b"
        /**
         * Shared by every test in the class: started once before them and stopped after them.
         */
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the server's current state rather than one captured before a
     * reset.
     */
    private val state get() = server.state()

    @Before
    fun seed() {
        // Clears whatever the previous test wrote into the server state.
        server.reset()
        // commit writes synchronously, so the session is stored before the activity starts and
        // reads it.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("session_id", "b1c6f1d2-session").commit()
    }

    private fun launch(ready: (MapFragment) -> Boolean): Pair<ActivityController<NavigationActivity>, MapFragment> {
        val controller = Robolectric.buildActivity(NavigationActivity::class.java, Intent(app, NavigationActivity::class.java)).setup()
        // Waits for the map to be ready as well as for the caller's own condition; the fragment is
        // looked up again on each check because it only appears once the activity's fragments
        // settle.
        AppRun.idleUntil { map(controller)?.let { it.isMapReady() && ready(it) } == true }
        return controller to map(controller)!!
    }

    /**
     * Walks container, then content, then the first fragment inside it; the safe cast gives null
     * when a destination other than the map is shown, which one test uses to detect navigation
     * away.
     */
    private fun map(controller: ActivityController<NavigationActivity>): MapFragment? =
        controller.get().supportFragmentManager.findFragmentById(R.id.navigation_container)
            ?.childFragmentManager?.findFragmentById(R.id.navigation_content)
            ?.childFragmentManager?.fragments?.firstOrNull() as? MapFragment

    /**
     * Gives null for a view that is not shown, so a test can wait for a label to disappear; a
     * hidden stop timer reads null.
     */
    private fun text(map: MapFragment, id: Int) = map.requireView().findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else null }

    private fun click(map: MapFragment, id: Int) = map.requireView().findViewById<View>(id).performClick()

    /**
     * Flattens the view tree to its leaves by recursion; ViewGroups themselves are never returned,
     * only the views inside them.
     */
    private fun texts(view: View): List<View> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOf(view)

    /**
     * Exact match on the whole text; gives null when no leaf TextView carries the label.
     */
    private fun labelled(root: View, label: String) = texts(root).firstOrNull { it is TextView && it.text.toString() == label }

    /**
     * Fails with a NullPointerException when the label is absent, ending the test at that step.
     */
    private fun press(root: View, label: String) = labelled(root, label)!!.performClick()

    /** Presses [label] in the last shown dialog that has it (the home's terms prompt may show after it). */
    private fun pressInDialog(label: String) {
        // Evaluated afresh on each call instead of stored, because the list of shown dialogs keeps
        // changing while the app idles.
        fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && labelled(it.window!!.decorView, label) != null }
        AppRun.idleUntil { dialog() != null }
        press(dialog()!!.window!!.decorView, label)
    }

    /**
     * Takes the activity through a stop and restart without recreating it, so the same MapFragment
     * stays valid for the rest of the test.
     */
    private fun reload(controller: ActivityController<NavigationActivity>) = controller.pause().stop().restart().resume()

    /**
     * Replaces the user's ongoing trip; without an argument, waitingTime is stored as an explicit
     * JSON null. The trip id t1 is the key that bike and the bike-poll path use.
     */
    private fun trip(waitingTime: Long? = null) = state.with("ongoingTrips").putObject(USER)
        .put("waitingTime", waitingTime).also { it.putObject("trip").put("tripId", "t1") }

    /**
     * Appends an alert whose message equals its page, so the banner's text names the page; the due
     * month ties it to a subscription period carrying the same MONTH.
     */
    private fun alert(page: String) = state.with("alerts").putArray(USER).addObject().put("message", page).put("page", page).put("dueMonth", MONTH)

    /**
     * Sets the lock state string the server reports for trip t1.
     */
    private fun bike(lock: String) = state.with("bikes").put("t1", lock)

    /**
     * The server records requests on its own threads, so the list is copied under its lock instead
     * of being read while it changes.
     */
    private fun requests() = synchronized(server.requests) { server.requests.toList() }

    /**
     * Counts the bike-state polls of trip t1, which tells whether the lock observation keeps
     * running.
     */
    private fun polls() = requests().count { it.endsWith("/t1/bike") }

    /**
     * Text of the progress or result message in the map's MagicFragment, or null when that
     * fragment or its view is gone.
     */
    private fun magic(map: MapFragment) = (map.childFragmentManager.findFragmentByTag("MagicFragment") as MagicFragment?)
        ?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun bluetooth(on: Boolean) {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Drives the shadowed adapter so the app sees Bluetooth switched on or off.
        shadowOf(adapter).setEnabled(on)
    }

    @Test
    fun theOngoingTripShowsItsControlsAndTheStopPanel() {
        // the stop's waiting time shows while it runs, and goes with a load that has none
        trip(245_000)
        // 245_000 ms is 245 s, that is 4 min 5 s, shown as 04:05.
        val (controller, map) = launch { text(it, R.id.stopMinuteTimer) == "04:05" }
        // Replaces the trip with one whose waitingTime is null, so after the reload the timer must
        // hide.
        trip()
        reload(controller)
        AppRun.idleUntil { text(map, R.id.magicText) == "Make a stop" && text(map, R.id.stopMinuteTimer) == null }
        assertEquals("Stop", text(map, R.id.stopMinuteButton))
        assertEquals("Full station", text(map, R.id.overflowButton))
        assertEquals("Via", text(map, R.id.viaButton))
        // The magic button toggles the panel: the first click shows the down arrow, the second the
        // up arrow.
        click(map, R.id.magicButton)
        AppRun.idleUntil { map.requireView().findViewById<View>(R.id.magicDownArrow).visibility == View.VISIBLE }
        click(map, R.id.magicButton)
        AppRun.idleUntil { map.requireView().findViewById<View>(R.id.magicUpArrow).visibility == View.VISIBLE }
    }

    @Test
    fun aStopThenTheLockIsFollowedAndTheLockedBikeUnlocks() {
        trip()
        bike("LOCKED")
        bluetooth(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Records each tracked event as category/action; the callback returns the event so it is
        // still sent.
        val tracked = CopyOnWriteArrayList<String>()
        (app as MatomoApplication).tracker.addTrackingCallback { tracked.add(it.get("e_c") + "/" + it.get("e_a")); it }
        val (controller, map) = launch { text(it, R.id.stopMinuteButton) != null }
        click(map, R.id.stopMinuteButton)
        // Confirms the stop, after which the server reports the bike as not lockable.
        pressInDialog("Yes")
        AppRun.idleUntil { magic(map) == "Stop started." }
        assertEquals("CAN_NOT_BE_LOCKED", state.with("bikes").path("t1").asText())
        // the result stays, and the observation survives a reload of the trip
        val polls = polls()
        reload(controller)
        AppRun.idleUntil { polls() > polls + 1 }
        // Each lock state change is picked up by the next poll and shown as its toast.
        bike("CAN_BE_LOCKED")
        AppRun.idleUntil { text(map, R.id.toastLayout) == "You can lock." }
        bike("LOCKED")
        AppRun.idleUntil { text(map, R.id.toastLayout) == "Bike locked." && text(map, R.id.magicText) == "Unlock your VLS Bruxelles" }
        // Both transitions must also have been sent to analytics.
        assertTrue(tracked.containsAll(listOf("cgv/bike_lockable", "cgv/bike_locked")))
        click(map, R.id.magicButton)
        AppRun.idleUntil { text(map, R.id.toastLayout) == "Bike unlocked." }
        assertEquals("CAN_BE_LOCKED", state.with("bikes").path("t1").asText())

        // unlocking a bike that is not locked fails
        map.presenter.unlockBike(map.presenter.currentTrip()!!)
        // The bike is now lockable rather than locked, so this second unlock is refused.
        AppRun.idleUntil { text(map, R.id.toastLayout) == "VLS Bruxelles not unlocked." }

        // a hanged bike reloads the trip once, while the observation goes on; Bluetooth off ends it
        fun loads() = requests().count { it.endsWith("/trips/ongoing") }
        // Baseline of trip loads before the bike is reported hanged.
        val asked = loads()
        bike("HANGED")
        AppRun.idleUntil { loads() > asked }
        val hanged = polls()
        // Two or more further polls with no extra trip load show that the hanged state triggers
        // the reload only once.
        AppRun.idleUntil { polls() > hanged + 2 }
        assertEquals(asked + 1, loads())
        bluetooth(false)
        AppRun.idleUntil { text(map, R.id.toastLayout) == "Turn Bluetooth on for your VLS Bruxelles." }
    }

    @Test
    fun theAlertBannerLeadsToItsPage() {
        alert("CREDIT_CARD")
        val (controller, map) = launch { text(it, R.id.alertView) == "CREDIT_CARD" }
        click(map, R.id.alertView)
        pressInDialog("OK")
        // OK on the credit card prompt leaves the payment info dialog shown and starts the order
        // activity.
        assertTrue(ShadowDialog.getShownDialogs().any { it is PaymentInfosDialog })
        val order = shadowOf(controller.get()).nextStartedActivity
        assertEquals(BaseMapFragment.ORDER_ACTIVITY, order.component!!.className)
        assertEquals("EUR", order.getOrder().currency)

        (state.with("subscriptions").withArray(USER).get(0).get("periods").get(1) as ObjectNode).put("dueMonth", MONTH).put("price", 36.5)
        // With the second subscription period now carrying MONTH and the price 36.5, this alert
        // offers a renewal of that period.
        alert("RESUBSCRIPTIONS")
        reload(controller)
        AppRun.idleUntil { text(map, R.id.alertView) == "RESUBSCRIPTIONS" }
        click(map, R.id.alertView)
        AppRun.idleUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        // The started intent is fed to a new RenewalOffersActivity to check its labels; 36.5 is
        // formatted with two decimals as 36.50.
        val renewal = Robolectric.buildActivity(RenewalOffersActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup().get()
        assertEquals("Annual pass: 2026-06-01 to 2027-05-31", renewal.findViewById<TextView>(R.id.renewal_period).text.toString())
        assertEquals("Annual pass: 36.50 EUR", renewal.findViewById<TextView>(R.id.renewal_order).text.toString())

        // a failed alerts load hides the banner
        state.with("shops").remove("bruxelles")
        // The shop entry removed just above is what makes the alerts request fail on this reload.
        reload(controller)
        AppRun.idleUntil { text(map, R.id.alertView) == null }

        // Restores the seeded state, shop included, before the next alert.
        server.reset()
        alert("PAYMENTS")
        reload(controller)
        AppRun.idleUntil { text(map, R.id.alertView) == "PAYMENTS" }
        click(map, R.id.alertView)
        // The payments page replaces the map, so the lookup finds no MapFragment.
        AppRun.idleUntil { map(controller) == null }
    }

    @Test
    fun theMapActionShowsTheDefaultOfferWhenDisplayable() {
        // The configured default offer id is a number, while the offer's own id is a string.
        state.with("contracts").with("bruxelles").with("configuration").put("defaultOfferId", 7)
        val offer = state.with("offers").withArray("bruxelles").addObject().put("id", "7").put("name", "Discovery").put("displayable", true)
        val (controller, map) = launch { true }
        click(map, R.id.mapActionButton)
        AppRun.idleUntil { ShadowDialog.getLatestDialog() is DefaultOfferDialog }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { (it as? TextView)?.text.toString() == "Discovery" })
        // Dismissed so that the next click is judged without this dialog showing.
        ShadowDialog.getLatestDialog().dismiss()

        // The same offer node is edited in place in the server state.
        offer.put("displayable", false)
        click(map, R.id.mapActionButton)
        // A second fetch of offer 7 shows that the second click was handled; it must leave no
        // offer dialog showing.
        AppRun.idleUntil { requests().count { it == "/contracts/bruxelles/offers/7" } == 2 && !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(ShadowDialog.getShownDialogs().any { it is DefaultOfferDialog && it.isShowing })
        assertEquals(R.id.nav_map, controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    /**
     * The rider's simulated position, also passed straight to the presenter in later tests.
     */
    private val flagey = Location(50.8275, 4.3722)

    /**
     * Server-side record of the dock station with the given number.
     */
    private fun station(number: Int) = state.with("docks").with(number.toString())

    private fun onTrip(): MapFragment {
        trip()
        bike("CAN_BE_LOCKED")
        bluetooth(true)
        // the rider stands at Flagey, by station 12; the stations nearest to the rider are the loaded ones
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Enables GPS and feeds one fix at Flagey, timestamped now.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = flagey.latitude
            it.longitude = flagey.longitude
            it.time = System.currentTimeMillis()
        })
        return launch {
            // Ready once the via button shows, the view model knows the position, and at least one
            // station is on the map.
            text(it, R.id.viaButton) != null && it.mapViewModel.getMyLocation() != null && it.mapViewModel.shownItems.any { item -> item is MapItem.Station }
        }.second
    }

    @Test
    fun viaAtAFullStationGrantsFreeMinutesOnTheChosenSubscription() {
        val map = onTrip()
        click(map, R.id.viaButton)
        pressInDialog("No. 100234")
        AppRun.idleUntil { magic(map) == "15 minutes more with Villo!." }
        // The server records the 15 granted minutes under the user.
        assertEquals(15, state.path("via").path(USER).asInt())
    }

    @Test
    fun theFullStationReportReadiesTheBikeToLock() {
        val map = onTrip()
        click(map, R.id.overflowButton)
        // Stores the choice so the confirmation is skipped next time, then confirms this report.
        pressInDialog("Do not ask again")
        pressInDialog("Yes")
        AppRun.idleUntil { magic(map) == "Full station noted." }
        // After the report, station 12 has 0 overflow stands and the bike is marked not lockable.
        assertEquals(0, station(12).path("overflowStands").asInt())
        assertEquals("CAN_NOT_BE_LOCKED", state.with("bikes").path("t1").asText())
        // the stored choice is not asked again
        assertTrue(AccountManager(app).isVlsActive())
        // A second report at the same spot asks nothing because the choice is stored, and it is
        // refused because no overflow stand remains.
        map.presenter.requestOverflow(map.presenter.currentTrip()!!, flagey)
        AppRun.idleUntil { magic(map) == "No stand available." }
        // Only the first report's confirmation was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is VLSDialog })
    }

    @Test
    fun viaAndFullStationErrorsShowTheirMessages() {
        val map = onTrip()
        val trip = map.presenter.currentTrip()!!
        val far = Location(50.8, 4.2)
        val louise = Location(50.8365, 4.3550)
        // without a position, the message replaces the progress
        val toasts = ShadowToast.shownToastCount()
        map.presenter.requestOverflow(trip, null)
        AppRun.idleUntil { ShadowToast.shownToastCount() == toasts + 1 && magic(map) == null }
        map.presenter.requestVia(null)
        AppRun.idleUntil { ShadowToast.shownToastCount() == toasts + 2 && magic(map) == null }
        assertEquals("Location unavailable.", ShadowToast.getTextOfLatestToast())
        map.presenter.requestVia(far)
        AppRun.idleUntil { magic(map) == "Too far from the station." }
        map.presenter.requestVia(louise)
        // A subscription is chosen at Louise before the server answers that station 27 still has
        // free stands.
        pressInDialog("No. 100234")
        AppRun.idleUntil { magic(map) == "3 stands free at station 27." }
        // With the user's subscriptions removed, the via request itself fails.
        state.with("subscriptions").remove(USER)
        map.presenter.requestVia(flagey)
        AppRun.idleUntil { magic(map) == "Via failed." }

        // The station at Louise is not full, so the report is refused after the confirmation.
        map.presenter.requestOverflow(trip, louise)
        pressInDialog("Yes")
        AppRun.idleUntil { magic(map) == "Station not full." }
        map.presenter.requestOverflow(trip, far)
        AppRun.idleUntil { magic(map) == "Too far from the station." }
        map.presenter.requestOverflow(trip, Location(50.8357, 4.3360))
        pressInDialog("Yes")
        AppRun.idleUntil { magic(map) == "Not for this station." }
        // With no overflow stand left at station 12, the report at Flagey is refused.
        station(12).put("overflowStands", 0)
        map.presenter.requestOverflow(trip, flagey)
        pressInDialog("Yes")
        AppRun.idleUntil { magic(map) == "No stand available." }
    }

    @Test
    fun theHelpButtonForcesTheUnlock() {
        val map = onTrip()
        // The bike is locked, so the forced unlock from the help menu has something to undo.
        bike("LOCKED")
        click(map, R.id.selfcareButton)
        pressInDialog("Unlock my bike")
        pressInDialog("Yes")
        AppRun.idleUntil { magic(map) == "Bike unlocked." }
        assertEquals("CAN_BE_LOCKED", state.with("bikes").path("t1").asText())
        // the restarted observation's first state, ready to lock after none known, says nothing
        val polls = polls()
        // Waits for the restarted observation's first poll.
        AppRun.idleUntil { polls() > polls }
        // Sleeps inside the wait to give a possible toast time to appear before checking that none
        // did.
        AppRun.idleUntil { Thread.sleep(300); true }
        assertNull(text(map, R.id.toastLayout))

        // a refused unlock offers the call button, which opens the contact page
        state.with("ongoingTrips").remove(USER)
        // Captured before the click, while the map is still attached to its navigation graph.
        val navigation = map.findNavController()
        click(map, R.id.selfcareButton)
        pressInDialog("Unlock my bike")
        pressInDialog("Yes")
        AppRun.idleUntil { magic(map) == "Unlock failed." }
        press(map.childFragmentManager.findFragmentByTag("MagicFragment")!!.requireView(), "Call us")
        AppRun.idleUntil { navigation.currentDestination?.id == R.id.nav_contact_us }
    }
}
