/*
 * Tests the home map against the local server's station, park and shop data. `launch` builds the
 * navigation activity from an intent and waits until the map is ready and a chosen condition
 * holds. The test then keeps the controller to drive the lifecycle. Data is changed by editing the
 * server's state and replaying pause, stop, restart and resume, which makes the map reload.
 * Started activities are read from the shadow activity and, where needed, built with `opened`.
 * Their results are fed back through `receiveResult`. Location tests grant permission and simulate
 * a GPS fix before launch.
 */
package com.telmerio.vls

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.intent.getMapEvent
import app.intent.getOpenDataStation
import app.intent.setMapData
import app.intent.setMapEvent
import app.intent.setShowMyLocation
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.vls.app.itinerary.ItineraryActivity
import com.telmerio.vls.app.map.MapFragment
import com.telmerio.vls.app.map.model.Filter
import com.telmerio.vls.app.map.model.MapEvent
import com.telmerio.vls.app.map.model.MapGroup
import com.telmerio.vls.app.map.model.MapItem
import com.telmerio.vls.app.map.search.SearchMapActivity
import com.telmerio.vls.app.map.wrapper.ClusterRenderer
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.news.NewsActivity
import com.telmerio.vls.app.park.ParkActivity
import com.telmerio.vls.app.shop.detail.ShopActivity
import com.telmerio.vls.app.station.StationActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import review.ReviewHelper
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class MapTest {

    companion object {
        /**
         * The signed-in account id, used in the trips and alerts paths the last tests count.
         */
        private const val USER = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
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
     * The live array in the server's state. Edits take effect on the map's next reload, not at
     * once.
     */
    private val stations get() = server.state().with("stations").withArray("bruxelles")

    @Before
    fun seed() {
        // Resets the server's data and request log, so station edits and trip counts start fresh
        // in each test.
        server.reset()
    }

    private fun launch(intent: Intent = Intent(), ready: (MapFragment) -> Boolean = ::loaded):
        Pair<ActivityController<NavigationActivity>, MapFragment> {
        // Only the target class is set, so any extras already on the intent (map events, data)
        // reach the activity.
        intent.setClass(app, NavigationActivity::class.java)
        val controller = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup()
        // `ready` is checked only after the map reports ready. The default `loaded` waits for
        // stations and shops, while other tests add a condition such as a location fix.
        AppRun.idleUntil { map(controller)?.let { it.isMapReady() && ready(it) } == true }
        return controller to map(controller)!!
    }

    /**
     * Null until all three fragment levels exist, or when the content is not a `MapFragment`, so
     * it can be polled.
     */
    private fun map(controller: ActivityController<NavigationActivity>): MapFragment? =
        controller.get().supportFragmentManager.findFragmentById(R.id.navigation_container)
            ?.childFragmentManager?.findFragmentById(R.id.navigation_content)
            ?.childFragmentManager?.fragments?.firstOrNull() as? MapFragment

    /**
     * Items currently shown, after filters are applied; hidden groups drop out of this list.
     */
    private fun shown(map: MapFragment) = map.mapViewModel.shownItems

    /**
     * Parks are not required, so a map can count as loaded before any park is shown.
     */
    private fun loaded(map: MapFragment) = shown(map).any { it is MapItem.ShopItem } && shown(map).any { it is MapItem.Station }

    /**
     * Keeps shown order, and the tests compare against ordered lists.
     */
    private fun names(map: MapFragment, group: Class<*>) = shown(map).filter(group::isInstance).map { it.title }

    /**
     * Throws a `NullPointerException` when no station with that number is loaded.
     */
    private fun station(map: MapFragment, number: Int) =
        map.mapViewModel.findItem(MapGroup.STATIONS) { item: MapItem.Station -> item.getStation().getNumber() == number }!!

    /**
     * Writes a session id, which is enough for the map to load account data such as trips and
     * alerts.
     */
    private fun signIn() = app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("session_id", "b1c6f1d2-session").commit()

    /**
     * Must run before `launch` for the map to get a fix on start.
     */
    private fun locate(latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.time = System.currentTimeMillis()
        })
    }

    /**
     * Robolectric removes the intent it returns, so each call gives the next started activity, or
     * null when none remain.
     */
    private fun started(controller: ActivityController<NavigationActivity>) = shadowOf(controller.get()).nextStartedActivity

    /**
     * Builds and fully sets up the activity named by the intent, carrying the intent's extras.
     */
    private fun opened(intent: Intent) = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * Every station built here sits at the same position, 50.85/4.35, so distances to a point are
     * equal.
     */
    private fun stationOf(number: Int) = server.state().objectNode().put("number", number).put("name", "Station $number")
        .also { it.putObject("position").put("latitude", 50.85).put("longitude", 4.35) }

    @Test
    fun theMapTabShowsTheNetworkAndRefreshesWhenShownAgain() {
        val (controller, map) = launch()
        // The map tab is the selected bottom-navigation item on launch.
        assertEquals(R.id.nav_map, controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        assertEquals(listOf("Flagey", "Louise", "Gare du Midi"), names(map, MapItem.Station::class.java))
        assertEquals(listOf("Parking Flagey"), names(map, MapItem.Park::class.java))
        assertEquals(listOf("Shop Rogier"), names(map, MapItem.ShopItem::class.java))
        assertEquals("Find a VLS Bruxelles", map.requireView().findViewById<TextView>(R.id.magicText).text.toString())

        // The new station stays hidden until the lifecycle replay below makes the map reload.
        stations.add(stationOf(60))
        controller.pause().stop().restart().resume()
        AppRun.idleUntil { names(map, MapItem.Station::class.java).size == 4 }
    }

    @Test
    fun anOpenDataErrorShowsTheErrorDialog() {
        // With the network's station array removed, the map must show an error dialog whose
        // message contains "(404)". The launch condition waits for it.
        server.state().with("stations").remove("bruxelles")
        launch { ShadowDialog.getShownDialogs().any { it is AlertDialog && "(404)" in it.findViewById<TextView>(android.R.id.message)!!.text } }
    }

    @Test
    fun oneRenderModeIsSelectedAndTheContractHidesCargoBikes() {
        val (_, map) = launch()
        // In order: bikes, removable-battery bikes, cargo bikes and places.
        val buttons = listOf(R.id.renderModeBikesButton, R.id.renderModeElectricalRemovableBatteryBikesButton, R.id.renderModeCargosButton, R.id.renderModePlacesButton)
            .map { map.requireView().findViewById<View>(it) }
        assertEquals(listOf(true, false, false, false), buttons.map { it.isSelected })
        // Bikes start selected, and the cargo button is hidden for this contract.
        assertEquals(listOf(true, true, false, true), buttons.map { it.visibility == View.VISIBLE })
        // Selection is exclusive: choosing places deselects bikes and sets the `PLACES` render
        // mode.
        buttons[3].performClick()
        assertEquals(listOf(false, false, false, true), buttons.map { it.isSelected })
        assertEquals(ClusterRenderer.Mode.PLACES, map.mapViewModel.getRenderMode())
    }

    @Test
    fun theFiltersChooseStationsBankingStationsAndParks() {
        val (_, map) = launch()
        map.requireView().findViewById<View>(R.id.filterButton).performClick()
        // The filter button opens a popup whose rows are read in order as stations, banking
        // stations and parks.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val boxes = (popup.contentView as LinearLayout).let { list -> (0 until list.childCount).map { list.getChildAt(it) as CheckBox } }
        val (stationsBox, bankingBox, parksBox) = boxes

        // the contract filters stations: with neither stations nor banking stations, none shows
        stationsBox.performClick()
        // Unchecking stations alone hides every station.
        assertEquals(emptyList<String>(), names(map, MapItem.Station::class.java))
        // Banking alone shows just the banking stations, Flagey and Gare du Midi.
        bankingBox.performClick()
        assertEquals(listOf("Flagey", "Gare du Midi"), names(map, MapItem.Station::class.java))
        stationsBox.performClick()
        assertEquals(3, names(map, MapItem.Station::class.java).size)
        // Hiding parks leaves shops untouched.
        parksBox.performClick()
        assertEquals(emptyList<String>(), names(map, MapItem.Park::class.java))
        assertEquals(listOf("Shop Rogier"), names(map, MapItem.ShopItem::class.java))

        // The active filters are saved in order under `STATE_MAP_FILTERS`, without the parks type
        // that was turned off.
        @Suppress("DEPRECATION")
        assertEquals(listOf(Filter.Type.STATIONS, Filter.Type.BANKING_STATIONS), Bundle().also(map::onSaveInstanceState).getSerializable("STATE_MAP_FILTERS"))
    }

    @Test
    fun aTappedItemOpensItsDetailAndTheStationsAnswerIsFollowed() {
        // Located before launch; the launch waits for the fix as well as the data.
        locate(50.8366, 4.3551)
        val (controller, map) = launch { it.mapViewModel.getMyLocation() != null && loaded(it) }
        val tap = map.mapViewModel.itemClickListener
        // A park tap only starts `ParkActivity`. A shop tap is opened to check its address text.
        tap.onClusterItemClick(map.mapViewModel.findItem(MapGroup.PARKS) { _: MapItem.Park -> true }!!)
        assertEquals(ParkActivity::class.java.name, started(controller).component!!.className)
        tap.onClusterItemClick(map.mapViewModel.findItem(MapGroup.SHOPS) { _: MapItem.ShopItem -> true }!!)
        val shop = opened(started(controller))
        assertTrue(shop is ShopActivity)
        assertEquals("Place Rogier 1", shop.findViewById<TextView>(R.id.detail_text).text.toString())

        // The station's details load asynchronously, hence the wait on the title.
        tap.onClusterItemClick(station(map, 12))
        val request = started(controller)
        val detail = opened(request)
        assertTrue(detail is StationActivity)
        AppRun.idleUntil { detail.title.toString() == "Flagey" }
        // A result asking to show the rider's location moves the camera to a `MyLocation` item at
        // the simulated fix.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, Intent().setShowMyLocation(true))
        assertEquals(50.8366, (map.mapViewModel.cameraTarget as MapItem.MyLocation).getLocation().latitude, 1e-6)
    }

    @Test
    fun searchFindsAnItemByNameAndTheMapGoesToIt() {
        val (controller, map) = launch()
        // The search field starts `SearchMapActivity`; the test builds it from the started intent.
        controller.get().findViewById<View>(R.id.textView).performClick()
        val request = started(controller)
        val search = opened(request) as SearchMapActivity
        search.findViewById<EditText>(R.id.search_field).setText("midi")
        val results = search.findViewById<ListView>(R.id.search_results)
        // "midi" matches one item only, Gare du Midi.
        assertEquals(1, results.adapter.count)
        results.performItemClick(null, 0, 0)
        // The search result is handed back manually. The map then centres on station 48 and opens
        // its info window.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(search).resultIntent)
        assertEquals(station(map, 48), map.mapViewModel.cameraTarget)
        assertEquals(station(map, 48), map.mapViewModel.infoWindow!!.item)
    }

    @Test
    fun anItineraryEventOpensTheItineraryFromTheRiderToTheItem() {
        locate(50.8366, 4.3551)
        // `stations[2]` is Gare du Midi, turned into an `OpenDataStation` as the event's data.
        val event = Intent().setMapEvent(MapEvent.ITINERARY).setMapData(openData(stations[2]))
        val (controller, map) = launch(event) { it.mapViewModel.getMyLocation() != null && loaded(it) }
        // The itinerary starts only after location and data are both available, so the test waits
        // for the intent.
        AppRun.idleUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        val itinerary = opened(started(controller))
        assertTrue(itinerary is ItineraryActivity)
        assertEquals("My location", itinerary.findViewById<TextView>(R.id.itinerary_departure).text.toString())
        assertEquals("Gare du Midi", itinerary.findViewById<TextView>(R.id.itinerary_arrival).text.toString())
        // The handled event is removed from the arguments, so recreating the map does not replay
        // it.
        assertNull(map.requireArguments().getMapEvent())
    }

    /**
     * Jackson maps the JSON node's fields onto `OpenDataStation`.
     */
    private fun openData(node: JsonNode) = ObjectMapper().treeToValue(node, OpenDataStation::class.java)

    @Test
    fun aSelfcareViaEventCentresOnTheStationWithItsFreeMinutes() {
        // `stations[1]` is station 27. The event centres on it, opens its info window and shows
        // the free-minutes label.
        val (_, map) = launch(Intent().setMapEvent(MapEvent.SELFCARE_VIA).setMapData(openData(stations[1])))
        AppRun.idleUntil { map.mapViewModel.cameraTarget != null }
        assertEquals(station(map, 27), map.mapViewModel.cameraTarget)
        val freeMinutes = map.requireView().findViewById<TextView>(R.id.selfcareViaFreeMinutes)
        assertEquals("+ 15 free minutes", freeMinutes.text.toString())
        assertEquals(View.VISIBLE, freeMinutes.visibility)
        assertEquals(station(map, 27), map.mapViewModel.infoWindow!!.item)
        assertNull(map.requireArguments().getMapEvent())
    }

    @Test
    fun anEventForAnItemNotLoadedYetWaitsForIt() {
        // Station 70 is not on the server yet, so the event cannot be applied when the map loads.
        val (controller, map) = launch(Intent().setMapEvent(MapEvent.SEARCH).setMapData(openData(stationOf(70))))
        // With no matching item, the camera stays put and the event remains in the arguments.
        assertNull(map.mapViewModel.cameraTarget)
        assertEquals(MapEvent.SEARCH, map.requireArguments().getMapEvent())
        // Once the station exists and the map reloads, the waiting event is applied and cleared.
        stations.add(stationOf(70))
        controller.pause().stop().restart().resume()
        AppRun.idleUntil { map.mapViewModel.cameraTarget != null }
        assertEquals(station(map, 70), map.mapViewModel.cameraTarget)
        assertNull(map.requireArguments().getMapEvent())
    }

    @Test
    fun theFreeBikeButtonOpensTheNearestStation() {
        // From this fix, Louise is the nearest station and opens as the detail.
        locate(50.8366, 4.3551)
        val (controller, map) = launch { it.mapViewModel.getMyLocation() != null && loaded(it) }
        map.requireView().findViewById<View>(R.id.magicButton).performClick()
        val detail = opened(started(controller))
        AppRun.idleUntil { detail.title.toString() == "Louise" }
    }

    @Test
    fun theFreeBikeNeedsThePermissionAFixAndLoadedStations() {
        val (controller, map) = launch()
        // Without permission, the tap requests fine location.
        map.requireView().findViewById<View>(R.id.magicButton).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(controller.get()).lastRequestedPermission.requestedPermissions[0])
        // Drains whatever the permission request started, so the null check below sees only later
        // intents.
        started(controller)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        map.requireView().findViewById<View>(R.id.magicButton).performClick()
        // With permission but no fix, the tap shows the toast and starts nothing.
        assertEquals("Location unavailable.", ShadowToast.getTextOfLatestToast())
        assertNull(started(controller))

        // the answer came while the dialog paused the home: with a fix, the next tap opens the nearest station
        locate(50.8366, 4.3551)
        // The pause and resume let the map pick up the fix simulated while it was paused.
        controller.pause().resume()
        AppRun.idleUntil { map.mapViewModel.getMyLocation() != null }
        map.requireView().findViewById<View>(R.id.magicButton).performClick()
        assertEquals("Louise", started(controller).getOpenDataStation()!!.name)

        // equally near stations: the first listed opens
        stations.removeAll()
        // Two stations at the same position are equally near `Location(50.85, 4.35)`. The first in
        // the list, Station 1, is chosen.
        stations.add(stationOf(1)).add(stationOf(2))
        controller.pause().stop().restart().resume()
        AppRun.idleUntil { names(map, MapItem.Station::class.java).size == 2 }
        // `requestFreeBike` returns true when it starts a station.
        assertTrue(map.presenter.requestFreeBike(Location(50.85, 4.35)))
        assertEquals("Station 1", started(controller).getOpenDataStation()!!.name)

        stations.removeAll()
        controller.pause().stop().restart().resume()
        AppRun.idleUntil { names(map, MapItem.Station::class.java).isEmpty() }
        // With no stations loaded, it returns false and starts nothing.
        assertFalse(map.presenter.requestFreeBike(Location(50.85, 4.35)))
    }

    @Test
    fun theMenuOpensTheNewsAndTheAlertsOnTheAccountTab() {
        val (controller, map) = launch()
        // The news item starts `NewsActivity`.
        map.onOptionsItemSelected(RoboMenuItem(R.id.nav_item_news))
        assertEquals(NewsActivity::class.java.name, started(controller).component!!.className)
        // The alerts item switches to the account tab instead of starting an activity.
        map.onOptionsItemSelected(RoboMenuItem(R.id.nav_item_alert))
        assertEquals(R.id.nav_account, controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    /**
     * Counts only exact trips requests for `USER`.
     */
    private fun tripsAsked() = server.requests.count { it == "/accounts/$USER/trips" }

    /**
     * Idles the looper once and then sleeps 300 ms. Anything posted during the sleep is run by a
     * later `idleUntil`.
     */
    private fun settle() = AppRun.idleUntil { Thread.sleep(300); true }

    @Test
    fun aSignedInRiderAfterAMinorVersionChangeHasTheTripsChecked() {
        signIn()
        val before = tripsAsked()
        // Signed in, the launch itself requests the trips; the test waits for that request.
        val (_, map) = launch { tripsAsked() > before }
        assertNull(ReviewHelper.getReviewedVersion())
        settle()
        val asked = tripsAsked()

        // Neither this call nor the one after removing `user_id` adds a trips request, as the
        // final assertion checks.
        map.presenter.checkReviewRequest("2.0.9", "2.0.3")
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().remove("user_id").commit()
        map.presenter.checkReviewRequest(null, "2.0.3")
        settle()
        assertEquals(asked, tripsAsked())
    }

    @Test
    fun noTripsAreAskedWithRatingOff() {
        // Turns rating off in the contract's configuration before launch.
        server.state().with("contracts").with("bruxelles").with("configuration").put("ratingEnabled", false)
        signIn()
        val before = tripsAsked()
        // The alerts request shows the signed-in loading ran. Trips are then expected to stay at
        // their earlier count.
        launch { "/accounts/$USER/alerts" in server.requests }
        settle()
        assertEquals(before, tripsAsked())
    }
}
