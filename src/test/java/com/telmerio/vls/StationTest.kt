/*
 * Drives StationActivity under Robolectric against one server that is shared by the class: it
 * starts before all tests, stops after them, and is reset before each test. Each test opens the
 * station screen through open(). That method writes the session id to the "account" preferences,
 * builds the activity from an intent that carries open-data station 12, and waits until the bike
 * rows are drawn. The tests then click rows, menu items and dialog buttons. They check the row
 * text, the dialog messages, the activity's result extras, and the server's JSON through
 * server.state(). Dialogs are found through ShadowDialog.getLatestDialog(), so each check reads
 * the most recently shown dialog.
 */
package com.telmerio.vls

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import app.intent.setOpenDataStation
import app.intent.setUserLocation
import bikeitem.BikeItem
import booking.Booking
import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.vls.app.station.StationActivity
import com.telmerio.vls.app.station.StationPresenter
import com.telmerio.vls.bruxelles.R
import config.Configuration
import config.SignInBehavior
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.util.Date
import java.util.concurrent.TimeUnit
import android.location.Location as AndroidLocation

@RunWith(RobolectricTestRunner::class)
class StationTest {

    companion object {
        /**
         * Key under which the server state holds this rider's account and subscriptions. The
         * session "b1c6f1d2-session" used below opens the app as this rider.
         */
        const val RIDER = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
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
     * A getter, so every read asks the server for its current state, and nothing touches the
     * lateinit server before startServer runs.
     */
    private val state get() = server.state()

    @Before
    fun reset() {
// The server state is restored before each test, so bookings, sessions or subscriptions edited by
// one test never reach the next.
server.reset()
    }

    private fun open(session: String? = null, beforeLoad: (StationActivity) -> Unit = {}): StationActivity {
        // Passing null to putString removes the key, so open() with no session runs signed out.
        // commit writes the change synchronously.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("session_id", session).commit()
        // Station number 12 is the key that the server uses under liveStations, as the release
        // test reads back.
        val station = ObjectMapper().readValue(
            """{"number":12,"name":"Flagey","position":{"latitude":50.8275,"longitude":4.3725}}""", OpenDataStation::class.java)
        val intent = Intent(app, StationActivity::class.java).setUserLocation(null).setOpenDataStation(station)
        val activity = Robolectric.buildActivity(StationActivity::class.java, intent).setup().get()
        // beforeLoad runs after setup but before the first load has been idled through. This lets
        // a test act on the presenter while the station is still loading.
        beforeLoad(activity)
        AppRun.idleUntil { rows(activity).isNotEmpty() }
        return activity
    }

    /**
     * Renders each row as "number|booking". A bike with no booking gives, for example, "Bike
     * 101|".
     */
    private fun rows(activity: Activity) = activity.findViewById<LinearLayout>(R.id.station_bikes).children.map {
        "${it.findViewById<TextView>(R.id.bike_number).text}|${it.findViewById<TextView>(R.id.bike_booking).text}"
    }.toList()

    /**
     * bike is the row's child index in station_bikes, and button is a view id inside that row.
     */
    private fun click(activity: Activity, bike: Int, button: Int) =
        activity.findViewById<LinearLayout>(R.id.station_bikes).getChildAt(bike).findViewById<Button>(button).performClick()

    /**
     * Gives null when the latest dialog has no android.R.id.message view. The booking tests use
     * this to tell the subscription choice dialog apart from message dialogs.
     */
    private fun message(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Waits for the sign-in prompt telling [text], and signs in from it. */
    private fun signIn(text: String) {
        AppRun.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialogDescription)?.text?.toString() == text }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialogSignInButton).performClick()
    }

    /** Waits for the message, then answers it with [button]. */
    private fun answer(text: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        AppRun.idleUntil { message() == text }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // The condition already holds when checked, so this only lets the click's queued work be
        // processed before the test goes on.
        AppRun.idleUntil { true }
    }

    private fun assertResult(activity: Activity, extra: String) {
        assertTrue(activity.isFinishing)
        // The flag extra defaults to false, so the assertion fails if the screen finished without
        // setting it.
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra(extra, false))
    }

    private fun locate(latitude: Double) {
        // Grants the permission, enables GPS and sets the last fix, with longitude equal to the
        // station's 4.3725. Only latitude then sets the distance: 50.8276 is 0.0001° from 50.8275,
        // about 11 m, and 50.84 is 0.0125°, about 1.4 km.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER,
            AndroidLocation(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = 4.3725 })
    }

    /** The rider's second subscription with a current period. */
    private fun secondSubscription() = state.with("subscriptions").withArray(RIDER).addObject().put("id", "s3").put("number", "S-0002")
        .putArray("periods").addObject().put("startDate", "2020-01-01T00:00:00Z").put("endDate", "2100-01-01T00:00:00Z")

    @Test
    fun theMapsIntentShowsTheStationsBikesAndItsDetails() {
        val activity = open()
        assertEquals("Flagey", activity.title.toString())
        val rows = rows(activity)
        // Rows 0 and 2 come from the seed with no booking, and row 1 is already booked. Its
        // remaining time varies, so only the prefix is checked.
        assertEquals(listOf("Bike 101|", "Bike 103|"), listOf(rows[0], rows[2]))
        assertTrue(rows[1].startsWith("Bike 102|Booked: "))
        shadowOf(activity).clickMenuItem(R.id.action_details)
        // The details dialog shows the station number and the coordinates taken from the intent's
        // station.
        assertEquals("Station 12\n50.8275, 4.3725", message())
    }

    @Test
    fun theBookmarkTogglesOnTheServerOnceLoadedAndSignedOutAsksToSignIn() {
        // The toggle made before loading changes nothing on the server: the list is still [3]
        // below.
        val rider = open("b1c6f1d2-session") { it.presenter.toggleBookmark(true) }
        // The asserts read this same node again after each click, and they see the server's edits
        // to it.
        val bookmarks = state.path("accounts").path(RIDER).path("bookmarkedStations")
        assertEquals("[3]", bookmarks.toString())
        shadowOf(rider).clickMenuItem(R.id.action_bookmark)
        // The bookmark goes through a server call, so the test waits for the presenter's flag
        // before it reads the state.
        AppRun.idleUntil { rider.presenter.isBookmarked() }
        assertEquals("[3,12]", bookmarks.toString())
        shadowOf(rider).clickMenuItem(R.id.action_bookmark)
        AppRun.idleUntil { !rider.presenter.isBookmarked() }
        assertEquals("[3]", bookmarks.toString())

        val anonymous = open()
        shadowOf(anonymous).clickMenuItem(R.id.action_bookmark)
        signIn("Sign in to add this station to your favourites.")
        // Tapping the sign-in button starts an activity for result with request code 5000.
        assertEquals(5000, shadowOf(anonymous).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun bookingAsksTheSubscriptionAndPaysItsPointsThenTheBookingCountsDown() {
        // The contract grants 5 points per booking. The check for 15 at the end covers these 5
        // added to the rider's seeded points.
        state.with("contracts").with("bruxelles").putObject("bookingRewards").put("points", 5)
        secondSubscription()
        val activity = open("b1c6f1d2-session")
        click(activity, 0, R.id.book_button)
        // The choice dialog is the one showing with no message view, which is how this condition
        // tells it from a message dialog.
        AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && message() == null }
        // Child 1 of the choice layout is the button for S-0002, the subscription added by
        // secondSubscription().
        val choice = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("No. S-0002", (choice.getChildAt(1) as Button).text.toString())
        choice.getChildAt(1).performClick()
        answer("Bike 101 is booked for you.")
        AppRun.idleUntil { rows(activity)[0].startsWith("Bike 101|Booked: 1") }
        assertEquals(15, state.path("accounts").path(RIDER).path("points").asInt())
    }

    @Test
    fun bookingRefusalsAndACancelledChoice() {
        val anonymous = open()
        click(anonymous, 0, R.id.book_button)
        signIn("Sign in to book a VLS Bruxelles bike.")
        assertEquals(5000, shadowOf(anonymous).nextStartedActivityForResult.requestCode)

        // The server maps this session to another account, one whose payment details the server
        // rejects.
        state.with("sessions").put("unpaid-session", "3b1e6d54-7a2f-4c1c-9a66-2d3e4f5a6b72")
        val unpaid = open("unpaid-session")
        click(unpaid, 0, R.id.book_button)
        answer("Your payment details are not valid. See your account.")
        assertResult(unpaid, "EXTRA_SHOW_ACCOUNT_PROFILE")

        secondSubscription()
        val rider = open("b1c6f1d2-session")
        click(rider, 0, R.id.book_button)
        AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && message() == null }
        // Cancelling the choice dialog, rather than picking a subscription, ends with the "Booking
        // cancelled." message.
        ShadowDialog.getLatestDialog().cancel()
        AppRun.idleUntil { message() == "Booking cancelled." }
    }

    @Test
    fun aReleaseNearTheStationEmptiesTheDockAndFarAwayAsksForTheLocation() {
        // About 11 m from the station, so the release is allowed.
        locate(50.8276)
        val activity = open("b1c6f1d2-session")
        click(activity, 0, R.id.release_button)
        answer("Bike 101 is released. Have a good ride!")
        AppRun.idleUntil { rows(activity).size == 2 }
        // The released bike leaves both the screen and the server: rows go from 3 to 2, and
        // liveStations 12 keeps 2 bikes.
        assertEquals(2, state.path("liveStations").path("12").path("bikes").size())
        click(activity, 1, R.id.release_button)
        // The server refuses the release of this second bike, and the row stays.
        answer("The bike could not be released (FAILED).")
        assertEquals(2, rows(activity).size)

        // About 1.4 km away, so the release is refused and the screen finishes with
        // EXTRA_SHOW_MY_LOCATION.
        locate(50.84)
        click(activity, 1, R.id.release_button)
        answer("Get closer to the station to take a bike.")
        assertResult(activity, "EXTRA_SHOW_MY_LOCATION")
    }

    @Test
    fun withoutASubscriptionAReleaseShowsTheContractsOffer() {
        locate(50.8276)
        // With no subscriptions for the rider, the refusal names the offer Day pass and sends the
        // user to the offers.
        state.with("subscriptions").remove(RIDER)
        val activity = open("b1c6f1d2-session")
        click(activity, 0, R.id.release_button)
        answer("You need a subscription to take a bike. Try the offer Day pass.")
        assertResult(activity, "EXTRA_SHOW_OFFERS")
    }

    @Test
    fun theCountdownTicksUntilTheBookingsEndAndStopsWhenOffOrNothingIsUpcoming() {
        val clock = TestScheduler()
        // The countdown's timer runs on the computation scheduler. With TestScheduler it ticks
        // only on advanceTimeBy. The scheduler handler is reset in finally so other tests get real
        // schedulers.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            // The booking ends 4 s from now in wall-clock time. The test sleeps in real time to
            // pass that end.
            val end = System.currentTimeMillis() + 4000
            state.putArray("bookings").addObject().put("stationNumber", 12).put("bikeNumber", 101).put("endDate", end)
            val activity = open()
            val presenter = activity.presenter as StationPresenter
            fun booking() = activity.findViewById<LinearLayout>(R.id.station_bikes).getChildAt(0).findViewById<TextView>(R.id.bike_booking)
            fun tick(): String {
                // Writing "x" first shows whether a tick ran: "x" survives when no tick updated
                // the view, and "" means the countdown cleared it.
                booking().text = "x"
                clock.advanceTimeBy(1, TimeUnit.SECONDS)
                AppRun.idleUntil { true }
                return booking().text.toString()
            }
            fun reload() {
                val old = booking()
                presenter.loadStation()
                // The row view is replaced once the reload redraws the list, so this waits for a
                // new instance.
                AppRun.idleUntil { booking() !== old }
            }
            assertTrue(tick().startsWith("Booked: 0:0"))
            Thread.sleep(end - System.currentTimeMillis() + 10)
            // The first tick after the end clears the text. The second leaves "x", so the timer
            // stopped.
            assertEquals(listOf("", "x"), listOf(tick(), tick()))

            // The only booking here has already ended, and the other bike has none, so the
            // reminder clears once and then stops again.
            presenter.scheduleReminder(listOf(BikeItem(Bike(), Booking(101, Date(end))), BikeItem(Bike(), null)))
            assertEquals(listOf("", "x"), listOf(tick(), tick()))

            // A second booking for bike 101 ends 60 s after the first. About 4 s have passed, so
            // roughly 56 s are left and the text starts with "0:5".
            state.withArray("bookings").addObject().put("stationNumber", 12).put("bikeNumber", 101).put("endDate", end + 60_000)
            reload()
            assertTrue(tick().startsWith("Booked: 0:5"))
            // Reads the presenter's private behavior field by reflection. readerForUpdating then
            // writes reminder=false into the contract's existing Configuration object.
            val behavior = StationPresenter::class.java.getDeclaredField("behavior").also { it.isAccessible = true }
            ObjectMapper().readerForUpdating((behavior.get(presenter) as SignInBehavior).contract.configuration)
                .readValue<Configuration>("""{"reminder":false}""")
            reload()
            // With the reminder off, the reload starts no countdown, and the "x" set by tick
            // survives.
            assertEquals("x", tick())
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
