/*
 * Robolectric tests of NavigationActivity's start-up against the stub server: the contract name as
 * toolbar subtitle, the terms prompt, the minimum-version check, notification intents, tab
 * selection and the account from a stored session. The server is shared by the class and never
 * reset here. Instead, seed rewrites only the contract's name and minimum version, so later tests
 * depend on that rewrite after an earlier one changes or removes the contract. Each test launches
 * the activity with an optional intent, waits for the NavigationFragment, then reads dialogs, tabs
 * and subtitle.
 */
package com.telmerio.vls

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmerio.cyclocity.vls.domain.messages.model.notification.NotificationType
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.navigation.NavigationFragment
import com.telmerio.vls.bruxelles.R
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * Jackson's with creates missing objects, so this also rebuilds the contract after a test has
     * removed it.
     */
    private val contract get() = server.state().with("contracts").with("bruxelles")

    @Before
    fun seed() {
        // Also sets a minimum below the one the version tests show as accepted, so no update
        // prompt appears unless a test raises it.
        contract.put("name", "Bruxelles")
        (contract.with("versionPolicy") as ObjectNode).put("minimumVersion", "2.0.0")
    }

    private fun launch(intent: Intent = Intent()): ActivityController<NavigationActivity> {
        // Points the given intent, extras included, at NavigationActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), NavigationActivity::class.java)
        val controller = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup()
        // The home fragment is attached only after the main looper has run.
        AppRun.idleUntil { home(controller) != null }
        return controller
    }

    /**
     * Null until the home fragment is attached.
     */
    private fun home(controller: ActivityController<NavigationActivity>) =
        controller.get().supportFragmentManager.findFragmentById(R.id.navigation_container) as NavigationFragment?

    private fun tabs(controller: ActivityController<NavigationActivity>) =
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)

    /** The map's loading shows progress dialogs too: the latest alert is the one asked about. */
    private fun latestAlert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    /**
     * Message of the newest alert, or null when no alert was shown.
     */
    private fun dialogMessage() =
        latestAlert()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun subtitle(controller: ActivityController<NavigationActivity>) =
        controller.get().supportActionBar?.subtitle?.toString()

    @Test
    fun startShowsTheHomeWithTheContractFromTheServer() {
        val controller = launch()
        assertTrue(RuntimeEnvironment.getApplication() is VLSApplication)
        assertEquals("Bruxelles", subtitle(controller))
        assertEquals(R.id.nav_map, tabs(controller).selectedItemId)
        // Five tabs, with the account tab titled for signing in because no session is stored.
        assertEquals(5, tabs(controller).menu.size())
        assertEquals("Sign in", tabs(controller).menu.findItem(R.id.nav_account).title)
    }

    @Test
    fun termsAreAskedUntilAcceptedOnce() {
        launch()
        val terms = latestAlert()!!
        assertEquals("Please accept the terms of use of the bike-sharing service.", dialogMessage())
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Forgets the dialogs shown so far, so the next launch is judged on its own; only the
        // stored acceptance carries over.
        ShadowDialog.reset()
        launch()
        assertNull(latestAlert())
    }

    @Test
    fun versionBelowTheContractMinimumForcesAnUpdate() {
        (contract.with("versionPolicy") as ObjectNode).put("minimumVersion", "2.3.1")
        val controller = launch()
        assertEquals("This version is no longer supported. Please update the app.", dialogMessage())
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the click so the activity gets to finish.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun versionAtTheMinimumGetsNoPrompt() {
        (contract.with("versionPolicy") as ObjectNode).put("minimumVersion", "2.3.0")
        launch()
        // Expects no toast at all from this launch.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noMinimumVersionShowsNeitherPromptNorContract() {
        (contract.with("versionPolicy") as ObjectNode).putNull("minimumVersion")
        val controller = launch()
        assertNull(ShadowToast.getTextOfLatestToast())
        // Without a minimum version, the contract name is not shown either.
        assertNull(subtitle(controller))
    }

    @Test
    fun rideEndNotificationShowsTheTripSummary() {
        // Start and end are twenty-five minutes apart, which gives the 25 min summary.
        val intent = Intent().putExtra("type", NotificationType.RIDE_END)
            .putExtra("startStationName", "Bourse")
            .putExtra("endStationName", "Flagey")
            .putExtra("startDate", "2026-12-15T10:00:00.000+00:00")
            .putExtra("endDate", "2026-12-15T10:25:00.000+00:00")
        val controller = launch(intent)
        assertEquals("From Bourse to Flagey in 25 min.", dialogMessage())
        assertEquals(R.id.nav_map, tabs(controller).selectedItemId)
    }

    @Test
    fun rideEndNotificationPastItsRatingDateSaysSo() {
        // A rating deadline already past is reported instead of the summary.
        launch(Intent().putExtra("type", NotificationType.RIDE_END).putExtra("ratingExpirationDate", "2020-01-01"))
        assertEquals("The time to rate this trip is over.", dialogMessage())
    }

    @Test
    fun longTripNotificationOpensTheMap() {
        // The long-trip type overrides the trips tab requested in the same intent.
        val controller = launch(Intent().putExtra("type", NotificationType.LONG_TRIP)
            .putExtra(NavigationFragment.EXTRA_SELECTED_NAVIGATION_ITEM, R.id.nav_trips))
        assertEquals(R.id.nav_map, tabs(controller).selectedItemId)
    }

    @Test
    fun theTabAskedForIsShownAndZeroKeepsTheCurrentOne() {
        val controller = launch(Intent().putExtra(NavigationFragment.EXTRA_SELECTED_NAVIGATION_ITEM, R.id.nav_trips))
        assertEquals(R.id.nav_trips, tabs(controller).selectedItemId)
        val fragment = home(controller)!!
        // 0 is no item id, so the selection stays on trips.
        fragment.presenter.navigateTo(0)
        assertEquals(R.id.nav_trips, tabs(controller).selectedItemId)
        fragment.presenter.navigateTo(R.id.nav_offers)
        assertEquals(R.id.nav_offers, tabs(controller).selectedItemId)
    }

    @Test
    fun aSavedSessionGivesTheAccountFromTheServer() {
        // commit stores the session before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE)
            .edit().putString("session_id", "b1c6f1d2-session").commit()
        val controller = launch()
        assertTrue(home(controller)!!.presenter.hasAccount())
        // Once signed in, the account tab reads Account instead of Sign in.
        assertEquals("Account", tabs(controller).menu.findItem(R.id.nav_account).title)
    }

    @Test
    fun anUnknownSessionShowsTheErrorAndStillShowsTheHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE)
            .edit().putString("session_id", "expired").commit()
        val controller = launch()
        assertFalse(home(controller)!!.presenter.hasAccount())
        // Gathers every alert message, because other alerts may be shown after the error.
        val messages = ShadowDialog.getShownDialogs().mapNotNull {
            (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        }
        // The message list is the failure text, to show which messages appeared instead.
        assertTrue(messages.toString(), "The service answered with an error (404)." in messages)
    }

    @Test
    fun reselectingTheTabAndThePeriodicUpdateReloadTheContract() {
        val controller = launch()
        contract.put("name", "Bruxelles-Capitale")
        // Setting the already selected tab reselects it, which reloads the contract.
        tabs(controller).selectedItemId = R.id.nav_map
        AppRun.idleUntil { subtitle(controller) == "Bruxelles-Capitale" }
        contract.put("name", "Brussel")
        // Advances the main looper's clock by one update period to fire the periodic reload.
        shadowOf(Looper.getMainLooper()).idleFor(NavigationFragment.UPDATE_PERIOD_MINUTES, TimeUnit.MINUTES)
        AppRun.idleUntil { subtitle(controller) == "Brussel" }
    }

    @Test
    fun behaviourAlreadyLoadedIsNotLoadedAgain() {
        launch()
        // Removed after the first launch; the second launch still shows the name loaded earlier,
        // so the contract is not fetched again.
        server.state().with("contracts").remove("bruxelles")
        val controller = launch()
        assertEquals("Bruxelles", subtitle(controller))
    }
}
