/*
 * Robolectric tests of the rider's trip list, on the home's trips tab and in TripsActivity, and of
 * the trip defect panel, run against a StubServer whose JSON state they read and edit directly.
 * The server outlives each test, so the companion keeps a copy of the rider's starting trips, and
 * signIn writes a fresh copy (or an empty array) back with a session id before a test. Each test
 * opens a screen, waits with AppRun.idleUntil, lays lists out by hand and compares the rows, the
 * loading bar's text, a shown dialog or the report stored on the server.
 */
package com.telmerio.vls

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.JsonNode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmerio.cyclocity.vls.core.widget.LoadingBar
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.navigation.NavigationFragment
import com.telmerio.vls.app.news.NewsActivity
import com.telmerio.vls.app.trips.TripsActivity
import com.telmerio.vls.app.trips.defects.TripDefectsFragment
import com.telmerio.vls.bruxelles.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import tripdefects.TripDefectsListener

@RunWith(RobolectricTestRunner::class)
class TripsTest {

    companion object {
        const val RIDER = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private lateinit var server: StubServer
        /**
         * Jackson's with and withArray create the "trips" object and the rider's array when they
         * are missing, so this reads or creates the rider's array in the live state.
         */
        private val seeded get() = server.state().with("trips").withArray(RIDER)
        private val seed by lazy { seeded.deepCopy() }

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
            // Forces the lazy copy now, so seed holds the server's starting trips before any test
            // edits them.
            seed
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val expected = listOf("05.12.2026 42 min", "20.11.2026 18 min", "02.10.2026 7 min")

    /**
     * Robolectric resets shared preferences for each test, so a test without signIn runs signed
     * out.
     */
    private val accounts get() = RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE)

    private fun signIn(trips: Boolean = true) {
        // The server outlives each test, so its trips are reset here: deepCopy keeps a test from
        // altering seed, and arrayNode gives an empty list.
        server.state().with("trips").set<JsonNode>(RIDER, if (trips) seed.deepCopy() else seed.arrayNode())
        accounts.edit().putString("session_id", "b1c6f1d2-session").commit()
    }

    private fun home(tab: Int = 0): AppCompatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NavigationActivity::class.java)
            .putExtra(NavigationFragment.EXTRA_SELECTED_NAVIGATION_ITEM, tab)
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
        AppRun.idleUntil { activity.supportFragmentManager.findFragmentById(R.id.navigation_container) != null }
        return activity
    }

    private fun rows(list: RecyclerView): List<String> {
        // measure(0, 0) passes unspecified specs; without the 1080 by 4000 px layout the
        // RecyclerView attaches no rows, and only the rows that fit that height are read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            "${it.findViewById<TextView>(R.id.trip_date).text} ${it.findViewById<TextView>(R.id.trip_duration).text}"
        }
    }

    private fun shownRows(root: View): List<String> {
        AppRun.idleUntil { root.findViewById<RecyclerView>(R.id.trips_list)?.adapter?.itemCount == 3 }
        return rows(root.findViewById(R.id.trips_list))
    }

    /** The loading bar's text, null while hidden. */
    private fun barText(root: View) =
        (root.findViewById<LoadingBar>(R.id.loadingBar).getChildAt(1) as TextView).takeIf { it.isVisible }?.text?.toString()

    @Test
    fun theTripsTabAskedForListsTheRidersTripsNewestFirst() {
        signIn()
        assertEquals(expected, shownRows(home(R.id.nav_trips).window.decorView))
    }

    @Test
    fun tripsActivityShowsTheSameList() {
        signIn()
        val activity = Robolectric.buildActivity(TripsActivity::class.java).setup().get()
        assertEquals(expected, shownRows(activity.window.decorView))
        assertEquals("Trips", activity.supportActionBar!!.title)
    }

    @Test
    fun choosingTheTripsTabInTheBarShowsTheList() {
        signIn()
        val activity = home()
        // On the default tab, trips_list is not in the view tree; selecting nav_trips on the bar
        // must add it.
        assertNull(activity.findViewById(R.id.trips_list))
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_trips
        assertEquals(expected, shownRows(activity.window.decorView))
    }

    @Test
    fun aServerErrorShowsTheErrorDialogAndTheHomeStaysOpen() {
        signIn()
        // Removed after signIn, so the session exists but the server holds no trips for the rider
        // and answers with a 404.
        server.state().with("trips").remove(RIDER)
        val activity = home(R.id.nav_trips)
        AppRun.idleUntil {
            ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The service answered with an error (404)." }
        }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutAnAccountNothingIsLoadedAndWithoutTripsTheEmptyTextShows() {
        val anonymous = home(R.id.nav_trips).window.decorView
        AppRun.idleUntil { anonymous.findViewById<View>(R.id.trips_list) != null }
        assertEquals(0, anonymous.findViewById<RecyclerView>(R.id.trips_list).adapter!!.itemCount)
        assertNull(barText(anonymous))

        signIn(trips = false)
        val rider = home(R.id.nav_trips).window.decorView
        // Both must hold: the list appears first, and the empty text shows only once the empty
        // array has arrived.
        AppRun.idleUntil { rider.findViewById<View>(R.id.trips_list) != null && barText(rider) != null }
        assertEquals("No trips yet.", barText(rider))
    }

    @Test
    fun theDefectPanelReportsTheChosenDefectAndItsErrors() {
        signIn()
        val submitted = mutableListOf<Long>()
        val errors = mutableListOf<Throwable>()
        val panel = TripDefectsFragment()
        panel.listener = object : TripDefectsListener {
            override fun onDefectSubmitted(id: Long) { submitted += id }
            override fun onError(error: Throwable) { errors += error }
        }
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        // The app stores user_id in the same preferences once it has the signed-in user; the
        // report's userId is checked against RIDER below.
        AppRun.idleUntil { accounts.getString("user_id", null) != null }
        val root = panel.requireView()
        val list = root.findViewById<RecyclerView>(R.id.defectsRecyclerView)
        val submit = root.findViewById<View>(R.id.submitButton)

        panel.showDefect(7, true)
        AppRun.idleUntil { list.adapter!!.itemCount == 3 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        assertFalse(submit.isEnabled)
        // Submit stays disabled until a row is chosen; child 1, the second of defect 7's three
        // rows, must be reported as 72.
        list.getChildAt(1).performClick()
        assertTrue(submit.isEnabled)
        root.findViewById<TextView>(R.id.defectCommentInput).text = "Squeaks"
        root.findViewById<View>(R.id.bikeBlockingCheckBox).performClick()
        submit.performClick()
        AppRun.idleUntil { submitted == listOf(72L) }
        val report = server.state().withArray("defectReports").last()
        assertEquals(listOf(RIDER, "7", "72", "Squeaks", "true", "true"),
            listOf("userId", "defectId", "defect", "comment", "bikeBlockingChecked", "bikeBlocking").map {
                // Object fields are compared by their id child; a missing field reads as an empty
                // string through path and asText, so it fails the match.
                report.path(it).let { value -> if (value.isObject) value.path("id") else value }.asText()
            })

        // With defect 7 gone from the state, the same submission must fail and call onError
        // exactly once.
        server.state().with("defects").remove("7")
        submit.performClick()
        AppRun.idleUntil { errors.size == 1 }

        panel.showDefect(8, false)
        AppRun.idleUntil { barText(root) == "The service answered with an error (404)." }
        // An empty array for defect 9 must bring the panel's empty text, while defect 8 above ends
        // in the 404 message in the bar.
        server.state().with("defects").putArray("9")
        panel.showDefect(9, false)
        AppRun.idleUntil { barText(root) == "No defect to report here." }
    }
}
