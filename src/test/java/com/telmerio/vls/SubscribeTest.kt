/*
 * Runs SubscribeActivity's renewal flow, opened as from self-care for the annual pass's current
 * period. The flow covers the proofs step, its validation, the payment summary with promo codes,
 * card payment and the error paths. One server serves the whole class. Before each test it is
 * reset, "today" is pinned, and the session, user id and name are written to the "account"
 * preferences. FileProvider's path cache is cleared around every test. Each test calls open()
 * first, since the helpers read the activity it sets. Checks use both the views and counts in the
 * server state, such as documents and periods.
 */
package com.telmerio.vls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.intent.markComeFromSelfcare
import app.intent.setOffer
import app.intent.setSubscriptionPeriod
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.domain.subscribe.SubscribeAction
import com.telmerio.vls.app.subscribe.SubscribeActivity
import com.telmerio.vls.app.subscribe.step.payment.PaymentStepFragment
import com.telmerio.vls.app.subscribe.step.payment.PaymentStepPresenter
import com.telmerio.vls.app.subscriptions.SubscriptionsActivity
import com.telmerio.vls.bruxelles.R
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class SubscribeTest {

    companion object {
        /**
         * Key of the signed-in account in the server's accounts, subscriptions and documents.
         */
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
    /**
     * Set by open(). Every helper below reads it, so open() must run first.
     */
    private lateinit var activity: SubscribeActivity

    /** FileProvider keeps each authority's paths, and so a former test's data folder: drop them. */
    @Before @After
    fun forgetFileProviderPaths() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Before
    fun signIn() {
        server.reset()
        // Pinning "today" fixes the dates the server computes, such as the period shown in the
        // payment summary.
        state.put("today", "2026-12-15T00:00:00Z")
        // The user_name value is what the payment summary shows as the subscriber.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("session_id", "b1c6f1d2-session")
            .putString("user_id", ACCOUNT).putString("user_name", "rider@example.org").commit()
    }

    /** Opens the flow as the self-care renew list does, for the annual pass's current period. */
    private fun open() {
        // The server's JSON carries more fields than the models, so unknown properties are
        // ignored.
        val mapper = ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        val offer = mapper.treeToValue(state.path("offers").path("bruxelles")[0], Offer::class.java)
        val subscription = state.path("subscriptions").path(ACCOUNT)[0]
        // The period is deep-copied so that adding subscriptionId doesn't change the server's own
        // node.
        val period = (subscription["periods"][1] as ObjectNode).deepCopy().put("subscriptionId", "s1")
        val item = PeriodItem(mapper.treeToValue(period, SubscriptionPeriod::class.java),
            mapper.treeToValue(subscription, Subscription::class.java), emptyList(), offer, SubscriptionPeriod.Type.CURRENT)
        val intent = Intent(context, SubscribeActivity::class.java).setOffer(item.offer).setSubscriptionPeriod(item).markComeFromSelfcare()
        activity = Robolectric.buildActivity(SubscribeActivity::class.java, intent).setup().get()
        // The proofs list has two rows, identity and address, once the step has loaded.
        AppRun.idleUntil { activity.findViewById<RecyclerView>(R.id.proofsListView)?.adapter?.itemCount == 2 }
    }

    private fun proofs() = activity.findViewById<RecyclerView>(R.id.proofsListView)
        .apply { measure(0, 0); layout(0, 0, 1080, 2000) }

    private fun row(index: Int, id: Int) = proofs().getChildAt(index).findViewById<View>(id)

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Calling toString on a null text gives the string "null", so this never returns null and only
     * matches real messages.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text.toString()

    /**
     * with creates the documents object if it is missing, so the count is 0 before any upload.
     */
    private fun documents() = state.with("documents").size()

    /** Picks a file for the proof of that row, and waits for its upload. */
    private fun attach(index: Int, name: String, uploaded: Boolean = true) {
        val before = documents()
        row(index, R.id.addButton).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivity.action)
        // Hands the picker back a result with AppRun.picked's content uri, as if the user had
        // chosen that file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(AppRun.picked(index, name)))
        // With uploaded false, the caller waits for the error itself, because the document count
        // won't grow.
        if (uploaded) AppRun.idleUntil { documents() == before + 1 && row(index, R.id.attachmentName).visibility == View.VISIBLE }
    }

    private fun opened(): Intent {
        var viewer: Intent? = null
        // The viewer starts after asynchronous work, so the test polls and keeps the intent it
        // finds.
        AppRun.idleUntil { shadowOf(activity).nextStartedActivity?.also { viewer = it } != null }
        assertEquals(Intent.ACTION_VIEW, viewer!!.action)
        return viewer!!
    }

    @Test
    fun theProofsStepUploadsOpensAndRemovesTheProofDocuments() {
        open()
        assertEquals("Identity card", (row(0, R.id.proofName) as TextView).text.toString())
        // Validation stays disabled until both proofs have a document.
        assertFalse(activity.findViewById<View>(R.id.validateStep2Button).isEnabled)
        attach(1, "address.pdf")
        attach(0, "id.jpg")
        assertEquals("id.jpg", (row(0, R.id.attachmentName) as TextView).text.toString())
        assertTrue(activity.findViewById<View>(R.id.validateStep2Button).isEnabled)

        row(0, R.id.attachmentName).performClick()
        // The viewer gets the type from the file name: id.jpg gives "image/jpg".
        assertEquals("image/jpg", opened().type)

        val before = documents()
        row(0, R.id.removeButton).performClick()
        // A removed proof frees its row, and the document count drops by one, while row 1 keeps
        // address.pdf.
        AppRun.idleUntil { documents() == before - 1 && row(0, R.id.addButton).visibility == View.VISIBLE }
        assertEquals("address.pdf", (row(1, R.id.attachmentName) as TextView).text.toString())

        // an unknown account can't upload; a document of another account can't be deleted
        val account = state.with("accounts").remove(ACCOUNT)
        try {
            attach(0, "id.jpg", false)
            AppRun.idleUntil { message() == context.getString(R.string.error_server, 404) }
        } finally {
            state.with("accounts").set<ObjectNode>(ACCOUNT, account)
        }
        assertEquals(View.VISIBLE, row(0, R.id.addButton).visibility)
        // Every document now belongs to another account, so the server refuses the removal.
        state.with("documents").forEach { (it as ObjectNode).put("account", "someone") }
        row(1, R.id.removeButton).performClick()
        AppRun.idleUntil { message() == "The document could not be removed." }
    }

    @Test
    fun validatingTheProofsNeedsADocumentForEachThenShowsThePaymentSummary() {
        open()
        attach(0, "id.jpg")
        click(R.id.validateStep2Button)
        // With one proof only, validation shows the step-2 failure, and the payment step stays
        // GONE.
        assertEquals(context.getString(R.string.subscribe_step_2_fail), message())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paymentStep).visibility)
        attach(1, "address.pdf")
        click(R.id.validateStep2Button)
        AppRun.idleUntil { text(R.id.subscriber) == "rider@example.org" && text(R.id.packageAmount).isNotEmpty() }
        assertEquals("Annual pass", text(R.id.offerName))
        assertEquals("From 31.05.2027 to 29.05.2028", text(R.id.period))
        // The full price is 72.00 EUR. The HALF code below brings the amount to 36.00 EUR, and
        // FREE to zero.
        assertEquals("To pay: 72.00 EUR (price 72.00 EUR)", text(R.id.paymentInfo))

        click(R.id.cgauButton)
        assertEquals("text/plain", opened().type)

        activity.findViewById<TextView>(R.id.promoCode).text = "HALF"
        click(R.id.applyPromoButton)
        AppRun.idleUntil { text(R.id.packageAmount) == "36.00 EUR" }
        activity.findViewById<TextView>(R.id.promoCode).text = "FREE"
        click(R.id.applyPromoButton)
        AppRun.idleUntil { text(R.id.paymentInfo) == "This subscription is free." }
        // A free subscription hides the payment form.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paymentForm).visibility)

        val step = activity.supportFragmentManager.fragments.filterIsInstance<PaymentStepFragment>().single()
        // Sets the presenter's private action by reflection. showSummary then renders the text for
        // a badge change without any server call.
        PaymentStepPresenter::class.java.getDeclaredField("action").apply { isAccessible = true }.set(step.presenter, SubscribeAction.CHANGE_BADGE)
        step.presenter.showSummary()
        assertEquals("Your badge is changed free of charge.", text(R.id.paymentInfo))
    }

    @Test
    fun aSubscriptionThatCannotReachTheServiceShowsTheNetworkErrorAndStays() {
        open()
        attach(0, "id.jpg")
        attach(1, "address.pdf")
        click(R.id.validateStep2Button)
        AppRun.idleUntil { activity.findViewById<TextView>(R.id.promoCode) != null && text(R.id.packageAmount).isNotEmpty() }
        activity.findViewById<TextView>(R.id.promoCode).text = "FREE"
        click(R.id.applyPromoButton)
        AppRun.idleUntil { text(R.id.paymentInfo) == "This subscription is free." }
        // With the server down, payment fails with the network error, and the screen stays open.
        server.stop()
        try {
            click(R.id.validatePaymentButton)
            AppRun.idleUntil { message() == context.getString(R.string.error_network) }
            assertFalse(activity.isFinishing)
        } finally {
            // The companion's server is replaced, so later tests and stopServer use the restarted
            // one.
            server = AppRun.startServer()
        }
    }

    @Test
    fun aCardPaymentIsDeclinedUntilAcceptedThenTheSubscriptionLandsAPeriod() {
        open()
        attach(0, "id.jpg")
        attach(1, "address.pdf")
        click(R.id.validateStep2Button)
        AppRun.idleUntil { activity.findViewById<TextView>(R.id.packageAmount)?.text?.isNotEmpty() == true }
        click(R.id.validatePaymentButton)
        // Without card mode, payment fails and no period is added. All periods of the account
        // still sum to 3.
        assertEquals(context.getString(R.string.subscribe_payment_fail), message())
        assertEquals(3, state.path("subscriptions").path(ACCOUNT).sumOf { it["periods"].size() })

        activity.findViewById<RadioButton>(R.id.cardMode).isChecked = true
        click(R.id.validatePaymentButton)
        // In card mode, validating before any card payment is declined.
        AppRun.idleUntil { message() == "Payment declined" }
        click(R.id.payByCardButton)
        AppRun.idleUntil { message() == "Card payment declined" }
        // The server declines card payments until cardAccepts is set, so this second attempt
        // succeeds.
        state.put("cardAccepts", true)
        click(R.id.payByCardButton)
        AppRun.idleUntil { text(R.id.orderStatus) == "Paid by card" }

        click(R.id.validatePaymentButton)
        AppRun.idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val list = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup().get()
        // After paying, the list shows 5 rows, section titles included.
        AppRun.idleUntil { list.findViewById<RecyclerView>(R.id.subscriptionsList).adapter?.itemCount == 5 }

        // the order is used up: another subscription needs another payment
        open()
        attach(0, "id.jpg")
        attach(1, "address.pdf")
        click(R.id.validateStep2Button)
        AppRun.idleUntil { activity.findViewById<TextView>(R.id.packageAmount)?.text?.isNotEmpty() == true }
        activity.findViewById<RadioButton>(R.id.cardMode).isChecked = true
        click(R.id.validatePaymentButton)
        // The new flow has no paid order, so validating in card mode is declined again.
        AppRun.idleUntil { message() == "Payment declined" }
    }
}
