/*
 * Checks the subscriptions list, both as its own screen and as a navigation tab, and the details
 * screen of a period. The details cover statuses, badge, the auto-renewal switch, the receipt,
 * cancelling and the failure dialogs. One server serves the whole class and is not reset between
 * tests. Instead, signIn restores the account's subscriptions from a seed copied at startup, pins
 * "today" and writes the session to the "account" preferences. Removing the account's
 * subscriptions makes the server answer 404, which the failure tests use. Most tests reach the
 * details through tap(1), which opens the list and clicks the current period's row.
 */
package com.telmerio.vls

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.intent.getSubscriptionPeriod
import app.intent.hasValidBatterySubscription
import app.intent.setSelectedNavigationItem
import com.fasterxml.jackson.databind.node.ArrayNode
import com.telmerio.cyclocity.vls.core.widget.LoadingBar
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.subscriptions.SubscriptionsActivity
import com.telmerio.vls.app.subscriptions.details.SubscriptionActivity
import com.telmerio.vls.bruxelles.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest {

    companion object {
        private const val ACCOUNT = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private lateinit var server: StubServer
        private lateinit var seed: ArrayNode

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
            // The copy is taken before any test edits the array, so it stays the seed.
            seed = server.state().with("subscriptions").withArray(ACCOUNT).deepCopy()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val context = RuntimeEnvironment.getApplication()
    private val subscriptions get() = server.state().with("subscriptions")

    @Before
    fun signIn() {
        // The seed is copied again, so the server never holds the seed node itself.
        subscriptions.set<ArrayNode>(ACCOUNT, seed.deepCopy())
        server.state().put("today", "2026-12-15T00:00:00Z")
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
            .putString("session_id", "b1c6f1d2-session").putString("user_id", ACCOUNT).commit()
    }

    /**
     * Reads the first subscription's autoRenewal flag on the server, which the switch and cancel
     * tests change.
     */
    private fun autoRenewal() = subscriptions.withArray(ACCOUNT)[0]["autoRenewal"].asBoolean()

    /** The rows' offer names, section titles as they are. */
    private fun rows(list: RecyclerView, count: Int): List<String> {
        AppRun.idleUntil { list.adapter!!.itemCount == count }
        list.measure(0, 0)
        // Layout is needed before rows exist as child views. The height of 4000 fits all the rows.
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            (row.findViewById<TextView>(R.id.offerName) ?: row as TextView).text.toString()
        }
    }

    private fun openList() =
        Robolectric.buildActivity(SubscriptionsActivity::class.java, Intent(context, SubscriptionsActivity::class.java)).setup()

    /** Taps a row of the list, and gives the intent that it starts. */
    private fun tap(row: Int): Intent {
        val list = openList().get()
        val rows = list.findViewById<RecyclerView>(R.id.subscriptionsList)
        rows(rows, 4)
        rows.getChildAt(row).performClick()
        // Gives the intent the click started, without launching it.
        return shadowOf(list).nextStartedActivity
    }

    /** The current period's details, once loaded. */
    private fun openDetails(): SubscriptionActivity {
        // Row 1 is the current annual pass, the period s1-2026.
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java, tap(1)).setup().get()
        // The statuses are filled only after the server answers.
        AppRun.idleUntil { activity.findViewById<LinearLayout>(R.id.statuses).childCount > 0 }
        return activity
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * False when no dialog has been shown, when the latest one is not an AlertDialog, or when it
     * is closed.
     */
    private fun dialogShown() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun text(activity: SubscriptionActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun statuses(activity: SubscriptionActivity) = activity.findViewById<LinearLayout>(R.id.statuses).let { box ->
        (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun theSubscriptionsTabListsCurrentAndFuturePeriodsThenTheHistoryNewestFirst() {
        val intent = Intent(context, NavigationActivity::class.java).setSelectedNavigationItem(R.id.nav_subscriptions)
        val home = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
        AppRun.idleUntil { home.findViewById<RecyclerView>(R.id.subscriptionsList) != null }
        val list = home.findViewById<RecyclerView>(R.id.subscriptionsList)
        // The battery rental comes before the current annual pass. It is followed by the "History"
        // title and a past annual pass.
        assertEquals(listOf("Battery rental", "Annual pass", "History", "Annual pass"), rows(list, 4))
        val first = list.getChildAt(0)
        assertEquals("No. 100877", first.findViewById<TextView>(R.id.subscriptionNumber).text.toString())
        assertEquals("01.06.2027", first.findViewById<TextView>(R.id.startDate).text.toString())
        assertEquals("30.11.2027", first.findViewById<TextView>(R.id.endDate).text.toString())
    }

    @Test
    fun theSubscriptionsScreenShowsTheListUnderItsToolbar() {
        val activity = openList().get()
        assertEquals("Subscriptions", activity.supportActionBar!!.title)
        assertEquals(4, rows(activity.findViewById(R.id.subscriptionsList), 4).size)
    }

    @Test
    fun aRowOpensItsPeriodWithTheBatteryFlagOfPeriodsNotPast() {
        val started = tap(1)
        assertEquals(SubscriptionActivity::class.java.name, started.component!!.className)
        assertEquals("s1-2026", started.getSubscriptionPeriod()!!.period.periodId)
        // With today at 2026-12-15, the battery period ending 30.11.2027 is not past, so the flag
        // is set. At 2028-01-01 it has ended, and the new list built by tap gives false.
        assertTrue(started.hasValidBatterySubscription())
        server.state().put("today", "2028-01-01T00:00:00Z")
        assertFalse(tap(1).hasValidBatterySubscription())
    }

    @Test
    fun theDetailsShowTheIntentsPeriodThenItsBadgeAndStatusesFromTheServer() {
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java, tap(1)).setup().get()
        assertEquals("Annual pass", text(activity, R.id.offerName))
        // Offer name and end date come from the intent's period before any load. Statuses and
        // badge wait for the server.
        assertEquals("31.05.2027", text(activity, R.id.endDate))
        AppRun.idleUntil { statuses(activity).isNotEmpty() }
        assertEquals(listOf("Active", "Renews automatically"), statuses(activity))
        assertEquals("Badge No. BX-4521", text(activity, R.id.badge))
        assertTrue(activity.findViewById<SwitchCompat>(R.id.autoRenew).isChecked)
    }

    @Test
    fun theSwitchTurnsAutoRenewalOffOnTheServerAndShowsItsStatuses() {
        val activity = openDetails()
        activity.findViewById<SwitchCompat>(R.id.autoRenew).performClick()
        // Turning auto-renewal off changes the second status. The server's flag and the switch
        // both follow.
        AppRun.idleUntil { statuses(activity) == listOf("Active", "Closed: ends with its last period") }
        assertFalse(autoRenewal())
        assertFalse(activity.findViewById<SwitchCompat>(R.id.autoRenew).isChecked)
    }

    @Test
    fun theReceiptIsSavedAndOpened() {
        val activity = openDetails()
        activity.findViewById<View>(R.id.documents).performClick()
        // The receipt dialog first shows the badge, and its positive button saves and opens the
        // receipt.
        assertEquals("Badge No. BX-4521", message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var opened: Intent? = null
        AppRun.idleUntil { shadowOf(activity).nextStartedActivity?.also { opened = it } != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("text/plain", opened!!.type)
        // The receipt is written under the app's files dir and named after the period id.
        val receipt = File(activity.filesDir, "receipts/receipt-s1-2026.txt").readText()
        assertTrue(receipt, receipt.contains("Subscription No. 100234"))
    }

    @Test
    fun thePeriodShowsItsInfoAndCancellingTurnsAutoRenewalOff() {
        val activity = openDetails()
        activity.findViewById<View>(R.id.period).performClick()
        assertEquals("Subscription No. 100234\nFrom 01.06.2026 to 31.05.2027", message())
        activity.findViewById<View>(R.id.cancel).performClick()
        // Cancelling asks for confirmation, then turns auto-renewal off on the server rather than
        // ending the period.
        assertEquals("The subscription will end on 31.05.2027 and not renew.", message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idleUntil { !autoRenewal() }
    }

    @Test
    fun aFailedListLoadShowsInTheLoadingBarAndTheNextViewLoadsAgain() {
        // With no subscriptions for the account, the server answers 404. The loading bar's child 1
        // is the message it shows.
        subscriptions.remove(ACCOUNT)
        val activity = openList().get()
        val bar = activity.findViewById<LoadingBar>(R.id.loadingBar)
        val message = bar.getChildAt(1) as TextView
        AppRun.idleUntil { message.visibility == View.VISIBLE }
        assertEquals("The service answered with an error (404).", message.text.toString())
        // signIn restores the subscriptions. Detaching and attaching the fragment recreates its
        // view, which loads again and hides the message.
        signIn()
        val fragments = activity.supportFragmentManager
        val fragment = fragments.findFragmentById(R.id.subscriptions_fragment)!!
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        assertEquals(4, rows(activity.findViewById(R.id.subscriptionsList), 4).size)
        assertEquals(View.GONE, activity.findViewById<LoadingBar>(R.id.loadingBar).getChildAt(1).visibility)
    }

    @Test
    fun withoutAnAccountTheListAsksToSignIn() {
        // With the preferences cleared there is no session, and the list does not load.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit()
        val bar = openList().get().findViewById<LoadingBar>(R.id.loadingBar)
        AppRun.idleUntil { (bar.getChildAt(1) as TextView).text.toString() == "You are not signed in." }
    }

    @Test
    fun aFailedDetailsLoadShowsTheErrorAndClosesTheScreen() {
        val intent = tap(1)
        // The intent is taken while the data exists, so only the details load fails.
        subscriptions.remove(ACCOUNT)
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get()
        AppRun.idleUntil { dialogShown() }
        assertEquals("The service answered with an error (404).", message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idleUntil { activity.isFinishing }
    }

    @Test
    fun aFailedAutoRenewalChangeShowsAnErrorDialogAndKeepsTheSwitch() {
        val activity = openDetails()
        // The data is removed after the details loaded, so only the switch's change fails. The
        // switch stays on and the screen stays open.
        subscriptions.remove(ACCOUNT)
        val switch = activity.findViewById<SwitchCompat>(R.id.autoRenew)
        switch.performClick()
        AppRun.idleUntil { dialogShown() }
        assertEquals("The service answered with an error (404).", message())
        assertTrue(switch.isChecked)
        assertFalse(activity.isFinishing)
    }
}
