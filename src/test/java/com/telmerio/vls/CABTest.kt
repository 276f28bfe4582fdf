/*
 * Tests the abandoned-bike report form against the local server. The form is reached two ways:
 * through the home navigation graph or through the self-care list. Helpers fill the four required
 * inputs, press send and read back the latest dialog or toast. The stored reports are read from
 * the server's state, so assertions check what the app actually sent. Each test resets the server
 * and writes a session id first, so the form always runs signed in. Location tests drive the
 * shadow `LocationManager` to control permission, the enabled flag and simulated GPS fixes.
 */
package com.telmerio.vls

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.telmerio.cyclocity.vls.core.widget.InputText
import com.telmerio.vls.app.cab.CABFragment
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.selfcare.list.SelfCareListActivity
import android.view.ViewGroup
import androidx.core.view.children
import app.intent.setComeFromSelfcare
import com.telmerio.vls.bruxelles.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import android.location.Location as AndroidLocation

@RunWith(RobolectricTestRunner::class)
class CABTest {

    companion object {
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
     * Re-read on every use, so it always reflects the server's current records.
     */
    private val state get() = server.state()
    /**
     * Looked up on each use. The system service is one instance per application, so flags set
     * through one call are seen by later calls in the same test.
     */
    private val manager get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun reset() {
server.reset()
        // `commit` writes synchronously, so the session id is stored before any activity reads it.
        // Robolectric clears preferences between tests, so this runs every time.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("session_id", "b1c6f1d2-session").commit()
    }

    /** The form in the home's graph, which the test navigates to. */
    private fun homeForm(): Pair<AppCompatActivity, CABFragment> {
        // The outer container fragment is attached only after the looper runs, hence the wait
        // before looking inside it.
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, Intent(app, NavigationActivity::class.java)).setup().get()
        AppRun.idleUntil { activity.supportFragmentManager.findFragmentById(R.id.navigation_container) != null }
        val host = activity.supportFragmentManager.findFragmentById(R.id.navigation_container)!!
            .childFragmentManager.findFragmentById(R.id.navigation_content) as NavHostFragment
        // Navigation is asynchronous. The form is returned only once it has become the host's
        // primary fragment.
        host.navController.navigate(R.id.nav_cab)
        AppRun.idleUntil { host.childFragmentManager.primaryNavigationFragment is CABFragment }
        return activity to host.childFragmentManager.primaryNavigationFragment as CABFragment
    }

    /** The self-care host from its intent, and its list's CAB row. */
    private fun selfCareForm(): Pair<AppCompatActivity, CABFragment> {
        // The infix call marks the intent as coming from self-care. The first test expects the
        // stored report to carry `sendFromSelfCare` true because of this flag.
        val intent = Intent(app, SelfCareListActivity::class.java) setComeFromSelfcare true
        val activity = Robolectric.buildActivity(SelfCareListActivity::class.java, intent).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.selfCareContent) as NavHostFragment
        // Waits for the list's view, then clicks the child whose text matches. `first` throws if
        // no row matches, and every child before the match must be a `TextView` or the cast fails.
        AppRun.idleUntil { host.childFragmentManager.primaryNavigationFragment?.view != null }
        (host.childFragmentManager.primaryNavigationFragment!!.requireView() as ViewGroup).children
            .first { (it as TextView).text == "Report an abandoned bike" }.performClick()
        AppRun.idleUntil { host.childFragmentManager.primaryNavigationFragment is CABFragment }
        return activity to host.childFragmentManager.primaryNavigationFragment as CABFragment
    }

    /**
     * `requireView` throws if the fragment has no view yet, so call this only after the form is
     * shown.
     */
    private fun Fragment.input(id: Int) = requireView().findViewById<InputText>(id)

    /**
     * Each call overwrites all four inputs, so a test can refill and resend the same form several
     * times.
     */
    private fun CABFragment.fill(bike: String, street: String, zip: String, city: String) {
        input(R.id.bike_number).setValue(bike)
        input(R.id.streetInput).setValue(street)
        input(R.id.zipCodeInput).setValue(zip)
        input(R.id.cityInput).setValue(city)
    }

    /**
     * Clicks only; callers wait for the dialog or toast themselves.
     */
    private fun CABFragment.send() = requireView().findViewById<TextView>(R.id.send).performClick()

    /**
     * Gives null when no dialog has been shown or the dialog has no standard message view. This
     * lets `idleUntil` poll it safely.
     */
    private fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun toastAfter(action: () -> Unit): String {
        // Clearing first keeps a toast from an earlier send from satisfying the wait. The result
        // is always the toast raised by `action`, or a timeout after 30 s.
        ShadowToast.reset()
        action()
        AppRun.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /**
     * The report list in the server's state. The third test expects size 0 when nothing was
     * stored.
     */
    private fun reports() = state.withArray("cabReports")

    private fun locationOn(granted: Boolean = true) {
        // Only the permission differs between the two cases. Location and the GPS provider are
        // switched on either way; the fifth test turns location off again afterwards.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        manager.setLocationEnabled(true)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /**
     * Stamps the fix with the current time and pushes it to listeners of the GPS provider.
     */
    private fun at(latitude: Double, longitude: Double) = manager.simulateLocation(
        AndroidLocation(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis() })

    @Test
    fun theSelfCareRowOpensTheFormWhoseCompleteReportIsStoredAndOkClosesTheHost() {
        val (activity, form) = selfCareForm()
        assertEquals("Report an abandoned VLS Bruxelles bike", activity.supportActionBar!!.title.toString())
        assertEquals("VLS Bruxelles bike number", form.input(R.id.bike_number).editText.hint.toString())
        form.fill("4521", "Place Flagey 18", "1050", "Ixelles")
        // Selecting this radio button leads to `locationCode` "P" in the stored report, as
        // asserted below.
        form.requireView().findViewById<RadioButton>(R.id.lc_private).isChecked = true
        form.input(R.id.comment).setValue("Behind the kiosk")
        form.send()
        AppRun.idleUntil { message() == "Thank you: your report has been sent." }
        // The app shows the thank-you dialog only after the send completes, so the report is in
        // the server's state by this point.
        val report = reports()[0]
        assertEquals(4521, report.path("bikeNumber").asInt())
        assertEquals("BE", report.path("address").path("countryCode").asText())
        assertEquals("P", report.path("locationCode").asText())
        assertEquals("Behind the kiosk", report.path("comment").asText())
        assertEquals(true, report.path("sendFromSelfCare").asBoolean())
        // The position is read from the stored report, not from the device; no location is set up
        // in this test.
        assertEquals(50.8274, report.path("position").path("latitude").asDouble(), 1e-9)
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        assertEquals("Report an abandoned VLS Bruxelles bike" to true, title.text.toString() to title.isShown)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // In the self-care host the dialog's positive button finishes the activity with
        // `RESULT_OK`.
        AppRun.idleUntil { activity.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun inTheHomeOkTakesTheMapAction() {
        val (activity, form) = homeForm()
        form.fill("101", "Avenue Louise 54", "1050", "Ixelles")
        form.send()
        AppRun.idleUntil { message() == "Thank you: your report has been sent." }
        // Sent from the home graph, the same form stores `sendFromSelfCare` false.
        assertEquals(false, reports()[0].path("sendFromSelfCare").asBoolean())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A condition that is already true runs the looper exactly once, which is enough to carry
        // out the navigation.
        AppRun.idleUntil { true }
        val host = activity.supportFragmentManager.findFragmentById(R.id.navigation_container)!!
            .childFragmentManager.findFragmentById(R.id.navigation_content) as NavHostFragment
        assertEquals(R.id.nav_map, host.navController.currentDestination?.id)
    }

    @Test
    fun incompleteFormsAreNotSentAndRefusedReportsTellWhy() {
        val (_, form) = homeForm()
        // An empty bike number is refused before any request, with the "fill in" toast.
        form.fill("", "Place Flagey 18", "1050", "Ixelles")
        assertEquals("Fill in the bike number, street, zip code and city.", toastAfter { form.send() })
        // A city of only a space is treated like an empty one.
        form.fill("4521", "Place Flagey 18", "1050", " ")
        assertEquals("Fill in the bike number, street, zip code and city.", toastAfter { form.send() })
        // The address does not resolve, so the app shows the address toast.
        form.fill("4521", "Rue Inconnue 1", "1000", "Bruxelles")
        assertEquals("This address could not be found. Check it and send again.", toastAfter { form.send() })
        // This bike number gets the generic failure toast.
        form.fill("999", "Place Flagey 18", "1050", "Ixelles")
        assertEquals("Your report could not be sent.", toastAfter { form.send() })
        // None of the four sends stored a report: the first two never left the app, and the last
        // two were refused.
        assertEquals(0, reports().size())
    }

    @Test
    fun myPositionFillsTheNearestAddressAndFarFromAnyIsUnavailable() {
        // Location is on and granted before the activity exists, so the form's button can ask for
        // a fix straight away.
        locationOn()
        val (_, form) = homeForm()
        val useMyLocation = form.requireView().findViewById<TextView>(R.id.use_my_location)
        useMyLocation.performClick()
        // The fix arrives after the click, so the form must wait for a location rather than use a
        // cached one.
        at(50.8276, 4.3721)
        AppRun.idleUntil { form.input(R.id.streetInput).text.isNotEmpty() }
        assertEquals(listOf("Place Flagey 18", "1050", "Ixelles"),
            listOf(R.id.streetInput, R.id.zipCodeInput, R.id.cityInput).map { form.input(it).text })
        // A fix far from every known address gives the "unavailable" toast instead of filling the
        // inputs.
        assertEquals("Location unavailable.", toastAfter { useMyLocation.performClick(); at(50.9, 4.5) })
    }

    @Test
    fun locationOffOpensTheSettingsAndARefusedPermissionShowsTheRationale() {
        // Permission is denied and location is switched off, so the first tap hits the "location
        // off" path.
        locationOn(granted = false)
        manager.setLocationEnabled(false)
        val (activity, form) = homeForm()
        val useMyLocation = form.requireView().findViewById<TextView>(R.id.use_my_location)
        useMyLocation.performClick()
        // With location off, the tap only opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Location is on, but permission is still denied. The tap then shows the rationale dialog.
        manager.setLocationEnabled(true)
        useMyLocation.performClick()
        AppRun.idleUntil { message() == "Allow the app to use your location to fill in the address." }
        // Because the rationale is shown, no runtime permission request is made.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }
}
