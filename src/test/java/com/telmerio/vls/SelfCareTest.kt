/*
 * Robolectric tests of the customer-care host activity, whose NavHostFragment lists five screens
 * and navigates between them, run against a stub server reset before each test. The server gets a
 * fixed "today", and a signed-in account is written to the preferences. host() launches the
 * activity and returns the list screen's view. open() taps one row and waits until navigation has
 * left the list and the new screen's view is attached. The tests drive subscription change and
 * renewal, proof of purchase and the stolen-bike deposit with attachments, and assert on
 * destinations, texts, dialogs, started activities and what the server state recorded.
 */
package com.telmerio.vls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.intent.isComeFromSelfcare
import app.intent.putPeriodItem
import app.intent.setTrip
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCase
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.vls.app.base.BaseView
import com.telmerio.vls.app.selfcare.list.SelfCareListActivity
import com.telmerio.vls.app.selfcare.stolenbike.deposit.SelfCareDepositFragment
import com.telmerio.vls.app.subscribe.SubscribeActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SelfCareTest {

    companion object {
        private const val ACCOUNT = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val context = RuntimeEnvironment.getApplication()
    private val state get() = server.state()
    private val subscriptions get() = state.with("subscriptions").withArray(ACCOUNT)
    /**
     * Replaced by every host() call. The getters below read through it, so they always refer to
     * the latest launch.
     */
    private lateinit var activity: SelfCareListActivity
    /**
     * Looked up on every access, because the activity changes with each launch and the primary
     * fragment changes with each navigation.
     */
    private val nav get() = (activity.supportFragmentManager.findFragmentById(R.id.selfCareContent) as NavHostFragment).navController
    private val screen get() = (activity.supportFragmentManager.findFragmentById(R.id.selfCareContent) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    @Before
    fun signIn() {
        server.reset()
        // A fixed date keeps period classification stable. A period running from 2026-09-01 to
        // 2027-08-31 counts as current on 2026-12-15.
        state.put("today", "2026-12-15T00:00:00Z")
        server.requests.clear()
        // The session and user are written straight into the "account" preferences, so the app
        // starts signed in.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
            .putString("session_id", "b1c6f1d2-session").putString("user_id", ACCOUNT).commit()
    }

    private fun host(intent: Intent = Intent()): ViewGroup {
        activity = Robolectric.buildActivity(SelfCareListActivity::class.java, intent.setClass(context, SelfCareListActivity::class.java)).setup().get()
        return screen.requireView() as ViewGroup
    }

    /** Opens the host (with [intent]'s extras) and taps the row of [row]'s screen. */
    private fun open(row: Int, intent: Intent = Intent()): View {
        host(intent).getChildAt(row).performClick()
        // The destination changes before the new fragment's view is attached, so the loop waits
        // for both.
        AppRun.idleUntil { nav.currentDestination!!.id != R.id.selfCareListFragment && screen.view?.parent != null }
        return screen.requireView()
    }

    private fun rows(list: RecyclerView, count: Int): List<View> {
        AppRun.idleUntil { list.adapter!!.itemCount == count }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map(list::getChildAt)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Whether a dialog with that message was shown. */
    private fun shown(message: String) = ShadowDialog.getShownDialogs().any {
        (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
    }

    /** A subscription of the account closing with a current period of [offer]. */
    private fun addClosed(id: String, offer: String = "annual", autoRenewal: Boolean = false) = subscriptions.addObject()
        .put("id", id).put("number", id).put("type", "LT").put("autoRenewal", autoRenewal).putArray("periods").addObject()
        .put("periodId", "$id-p").put("offerId", offer).put("startDate", "2026-09-01T12:00:00Z").put("endDate", "2027-08-31T12:00:00Z")

    /**
     * Empties the items of the first offer, so that offer counts as no longer sold.
     */
    private fun noLongerSold() = (state.with("offers").withArray("bruxelles")[0] as ObjectNode).putArray("items")

    @Test
    fun theHostListsItsScreensUnderItsToolbar() {
        val list = host()
        assertEquals("Customer care", activity.supportActionBar!!.title)
        assertEquals(listOf("Change my subscription", "Renew my subscription", "Get a subscription proof", "Declare a stolen bike", "Report an abandoned bike"),
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun aClosedLtCurrentPeriodIsListedAndOpensItsDetailWithTheOkFooter() {
        (subscriptions[0] as ObjectNode).put("autoRenewal", false)
        addClosed("s3")
        addClosed("s4", autoRenewal = true)
        val rows = rows(open(0).findViewById(R.id.list), 2)
        // s4 renews automatically and is left out. The numbers are sorted because the list order
        // is not asserted.
        assertEquals(listOf("100234", "s3"), rows.map { text(it, R.id.subscriptionNumber).removePrefix("No. ") }.sorted())
        rows.first { text(it, R.id.subscriptionNumber) == "No. s3" }.performClick()
        // The detail is ready once its footer holds exactly one child, the OK footer.
        AppRun.idleUntil { screen.view?.findViewById<ViewGroup>(R.id.footer)?.childCount == 1 }
        assertEquals(R.id.selfCareSubscriptionChangeDetailFragment, nav.currentDestination!!.id)
        assertEquals("Your subscription can be changed to another offer of Bruxelles.", text(screen.requireView(), R.id.title))
    }

    @Test
    fun theOnlyCandidateIsPickedAndTheReturnPopsToTheList() {
        (subscriptions[0] as ObjectNode).put("autoRenewal", false)
        // The seeded subscription is the only candidate, so the list is skipped and its detail
        // opens directly.
        open(0)
        AppRun.idleUntil { nav.currentDestination!!.id == R.id.selfCareSubscriptionChangeDetailFragment }
        nav.popBackStack()
        AppRun.idleUntil { nav.currentDestination!!.id == R.id.selfCareListFragment }
    }

    @Test
    fun anOfferNoLongerSoldClosesTheHostWithResultOk() {
        (subscriptions[0] as ObjectNode).put("autoRenewal", false)
        noLongerSold()
        open(0)
        AppRun.idleUntil { screen.view?.findViewById<View>(R.id.closeButton) != null }
        screen.requireView().findViewById<View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
        // The host finishes with RESULT_OK, so whoever started it can tell the flow ended
        // normally.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun withoutAnAccountTheDetailIsUnauthenticated() {
        host()
        // the host has looked its account up, and won't store it again
        AppRun.idleUntil { (activity as BaseView).isRestored() }
        // An empty period item is enough, because the detail fails before it uses any of its data.
        val period = PeriodItem(SubscriptionPeriod(), Subscription(), emptyList(), Offer(), SubscriptionPeriod.Type.CURRENT)
        // The user id is removed only after the host has restored its account, so only the
        // detail's own lookup misses it.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().remove("user_id").commit()
        nav.navigate(R.id.selfCareSubscriptionChangeDetailFragment, Bundle().apply { putPeriodItem(period) })
        AppRun.idleUntil { shown("You are not signed in.") }
    }

    @Test
    fun aPeriodStillSoldIsRenewedFromItsDetailThroughTheLoadingScreen() {
        val detail = open(1).let { AppRun.idleUntil { screen.view?.findViewById<View>(R.id.renewButton) != null }; screen.requireView() }
        assertEquals("Annual pass", text(detail, R.id.offerName))
        assertEquals("31.05.2027", text(detail, R.id.endDate))
        detail.findViewById<View>(R.id.renewButton).performClick()
        AppRun.idleUntil { screen.view?.findViewById<View>(R.id.loadingTitle) != null }
        assertEquals("Preparing your new subscription…", text(screen.requireView(), R.id.loadingTitle))
        // The loading screen waits before it starts the subscribe flow. idleFor advances the
        // looper's clock by two seconds to pass that wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(SubscribeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPeriodNoLongerSoldGoesToTheSubscribeFlowAfterTheLoadingScreen() {
        noLongerSold()
        open(1)
        AppRun.idleUntil { nav.currentDestination!!.id == R.id.loadingFragment }
        // Nothing is started before the delay has elapsed.
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val started: Intent? = shadowOf(activity).nextStartedActivity
        assertEquals(SubscribeActivity::class.java.name, started!!.component!!.className)
        assertTrue(started!!.isComeFromSelfcare())
        // The serialised period item carries the period that is being renewed.
        assertEquals("s1-2026", (started!!.getSerializableExtra("EXTRA_SUBSCRIPTION_PERIOD") as PeriodItem).period.periodId)
    }

    @Test
    fun aSaleOpensItsInvoice() {
        val rows = rows(open(2).findViewById(R.id.list), 3)
        assertEquals("Purchase 2: RENEWAL", (rows[1] as TextView).text.toString())
        rows[1].performClick()
        var opened: Intent? = null
        AppRun.idleUntil { shadowOf(activity).nextStartedActivity?.also { opened = it } != null }
        assertEquals("application/pdf", opened!!.type)
        // nameUUIDFromBytes derives a name-based UUID from the period id. The invoice file is
        // expected at documents/<that id>/invoice-<that id>.pdf.
        val id = UUID.nameUUIDFromBytes("s1-2026".toByteArray())
        assertTrue(File(activity.filesDir, "documents/$id/invoice-$id.pdf").readText().startsWith("%PDF"))
    }

    @Test
    fun withoutSalesTheProofShowsTheEmptyMessage() {
        // With no subscriptions the account has no sales, so the proof screen only shows its empty
        // message.
        subscriptions.removeAll()
        val empty = open(2).findViewById<TextView>(R.id.emptyText)
        AppRun.idleUntil { empty.visibility == View.VISIBLE }
        assertEquals("No purchase to show.", empty.text.toString())
    }

    /** Opens the deposit for a trip, then its attachments with the files of [names]. */
    private fun attach(vararg names: String): View {
        // The trip's bike and authorization ids are expected to be copied into the case the server
        // records.
        val trip = Trip().apply { bikeId = "B-12"; authorizationId = "A-9" }
        open(3, Intent().setTrip(trip))
        val uris = names.mapIndexed { index, name -> AppRun.picked(index, name).toString() }
        // Navigates straight to the attachments with the picked file URIs, skipping the system
        // file picker.
        nav.navigate(R.id.action_deposit_to_attachments, Bundle().apply { putStringArrayList("ATTACHMENT_URI", ArrayList(uris)) })
        AppRun.idleUntil { screen.view?.findViewById<View>(R.id.confirmButton) != null }
        return screen.requireView()
    }

    @Test
    fun aDepositWithTwoAttachmentsLandsOnTheServerWithTheirDocuments() {
        attach("Scan.PDF", "photo.jpg").findViewById<View>(R.id.confirmButton).performClick()
        // Confirming returns to the deposit screen, which then reports how many files were
        // attached.
        AppRun.idleUntil { screen is SelfCareDepositFragment && screen.view != null }
        val deposit = screen.requireView()
        assertEquals("2 files attached", text(deposit, R.id.attachmentsText))
        deposit.findViewById<EditText>(R.id.comment).setText("Taken at the station")
        deposit.findViewById<View>(R.id.sendButton).performClick()
        // The case is sent asynchronously, so the loop waits until the server has recorded one.
        AppRun.idleUntil { state.has("selfCareCases") }
        val case = state["selfCareCases"][0]
        assertEquals(listOf("B-12", "A-9", "STOLEN_BIKE", "CALL_BACK", "Taken at the station"),
            listOf("bikeId", "authorizationId", "subtype", "resolution", "description").map { case[it].asText() })
        // The case refers to uploaded documents by id, and each id is mapped back to its file
        // name. Sorted because the upload order is not fixed.
        assertEquals(listOf("Scan.PDF", "photo.jpg"), case["documents"].map { state["documents"][it.asText()]["name"].asText() }.sorted())
        AppRun.idleUntil { shown("Your declaration has been sent.") }
    }

    @Test
    fun attachmentsAreCheckedInOrder() {
        // "README" has no extension and is rejected with a toast, so only the PDF remains in the
        // list.
        val view = attach("Scan.PDF", "README")
        assertEquals(1, view.findViewById<RecyclerView>(R.id.attachmentsList).adapter!!.itemCount)
        assertEquals("This type of file can't be attached.", ShadowToast.getTextOfLatestToast())
        assertEquals("Up to 50 MB in 5 files", text(view, R.id.maxText))
    }

    @Test
    fun aFailedUploadSendsNoCase() {
        val confirm = attach("Scan.PDF").findViewById<View>(R.id.confirmButton)
        // Removing the account on the server makes the document upload fail after confirmation.
        state.with("accounts").remove(ACCOUNT)
        confirm.performClick()
        AppRun.idleUntil { screen is SelfCareDepositFragment && screen.view != null }
        screen.requireView().findViewById<View>(R.id.sendButton).performClick()
        AppRun.idleUntil { shown("Your declaration could not be sent. Try again.") }
        // The failure happens before the case request, so no "/selfcare" call is ever made.
        assertFalse(server.requests.any { it.endsWith("/selfcare") })
    }

    @Test
    fun aCaseTheServerRefusesShowsTheError() {
        open(3)
        (screen as SelfCareDepositFragment).presenter.sendDeposit(null, "", SelfCareCreateCase.Resolution.EMAIL_REPLY, listOf(UUID.randomUUID()), true)
        AppRun.idleUntil { shown("Your declaration could not be sent. Try again.") }
        assertFalse(state.has("selfCareCases"))
    }
}
