/*
 * Robolectric tests of the payments screen and the transaction detail, run against the stub
 * server's "payments" and "subscriptions" state for one account. Before each test a session id is
 * stored, every account's payments are wiped and rebuilt with a credit of 5.0 and four
 * transactions that differ in date, offer and status, one of them linked to a subscription. The
 * request log is then cleared, so a test can assert exactly which calls it caused. Helpers open
 * the screen and wait for a readiness condition, flatten the laid-out list into header strings and
 * per-row value lists, and open the detail for a transaction chosen by its last id digit. Expected
 * headers and dates are computed from the current clock, not from fixed values.
 */
package com.telmerio.vls

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.intent.getTransaction
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.widget.LoadingBar
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.payments.PaymentsActivity
import com.telmerio.vls.app.payments.PaymentsFragment
import com.telmerio.vls.app.payments.transaction.TransactionDetailActivity
import com.telmerio.vls.bruxelles.R
import model.AccountBalance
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
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {

    companion object {
        private const val ACCOUNT = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private const val T1 = "00000000-0000-4000-8000-000000000001"
        private const val SUBSCRIPTION = "00000000-0000-4000-8000-0000000000a1"
        /**
         * 86,400,000 ms per day × 365 = 31,536,000,000, which is beyond Int range, hence the Long
         * literal.
         */
        private const val YEAR = 86_400_000L * 365
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so this is the moment the current test started.
     * The seed and the expected dates both use it.
     */
    private val now = Date()
    private val lastMonth = monthsBack(1)
    private val elevenMonthsBack = monthsBack(11)
    /**
     * A getter, so every use reads the live state again after seed() has cleared and rebuilt it.
     */
    private val payments get() = server.state().with("payments").with(ACCOUNT)

    /**
     * The day is set to the 15th before going back, so the date lands mid-month, away from the
     * month boundaries that headers group by.
     */
    private fun monthsBack(months: Int) =
        Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 15); add(Calendar.MONTH, -months) }.time

    @Before
    fun seed() {
        AccountManager(app).sessionId = "b1c6f1d2-session"
        // Clears the payments of every account. The balance error test does the same thing to make
        // both loads fail.
        server.state().with("payments").removeAll()
        payments.put("credit", 5.0)
        val transactions = payments.putArray("transactions")
        // The id is built by appending a single digit, so only ids 1 to 9 can be formed. The
        // function returns the transaction's "sales" array, so a caller can add sale entries.
        fun add(id: Int, date: Date, offerId: String?, amount: Double, status: String) =
            transactions.addObject().put("id", "00000000-0000-4000-8000-00000000000$id").put("date", date.time)
                .put("offerId", offerId).put("amount", amount).put("status", status).putArray("sales")
        // One second before now, so it falls in the current month but sorts after the paid
        // transaction.
        add(4, Date(now.time - 1000), "battery", 2.0, "TO_DO")
        add(1, now, "annual", 35.0, "PAID").addObject().put("nature", "SUBSCRIPTION").put("subscriptionId", SUBSCRIPTION)
        add(2, lastMonth, "battery", 1.6, "REJECTED").addObject().put("nature", "CONSUMPTION")
        // A null offerId and no sales, so neither the row nor the detail can name an offer.
        add(3, elevenMonthsBack, null, 4.0, "CANCELLED")
        // The subscription's only period runs from the epoch to one YEAR later. The detail test
        // formats exactly these two dates.
        server.state().with("subscriptions").withArray(ACCOUNT).addObject().put("id", SUBSCRIPTION).put("number", "BXL-7")
            .putArray("periods").addObject().put("startDate", 0L).put("endDate", YEAR)
        // Cleared last, so requests made while seeding are not counted by the assertions.
        server.requests.clear()
    }

    /**
     * By default the screen counts as loaded once the credit text is shown, meaning the balance
     * has arrived.
     */
    private fun open(loaded: (PaymentsActivity) -> Boolean = { it.findViewById<View>(R.id.textCredit).isShown }): PaymentsActivity {
        val activity = Robolectric.buildActivity(PaymentsActivity::class.java, Intent(app, PaymentsActivity::class.java)).setup().get()
        AppRun.idleUntil { loaded(activity) }
        return activity
    }

    /**
     * Returns each visible row in list order. A section header becomes its title string, and a
     * transaction becomes [date, offer, amount, status, status colour].
     */
    private fun rows(activity: PaymentsActivity): List<Any> {
        val list = activity.findViewById<RecyclerView>(R.id.listTransactions)
        AppRun.idleUntil { list.adapter!!.itemCount > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
            // A header row's own id is sectionTitle, which is how headers are told apart from
            // transaction rows.
            if (row.id == R.id.sectionTitle) text(R.id.sectionTitle)
            else listOf(text(R.id.transactionDate), text(R.id.transactionOffer), text(R.id.transactionAmount),
                text(R.id.transactionStatus), row.findViewById<TextView>(R.id.transactionStatus).currentTextColor)
        }
    }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /**
     * Months of the current year are written as the month name alone, and older months include the
     * year, matching the screen's section titles.
     */
    private fun header(date: Date) = SimpleDateFormat(
        if (dates.isInCurrentYear(date, 0)) "MMMM" else "MMMM yyyy").format(date)

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * A LoadingBar's second child is its message text.
     */
    private fun barMessage(activity: android.app.Activity, id: Int) =
        (activity.findViewById<LoadingBar>(id).getChildAt(1) as TextView).text.toString()

    private fun dialogMessage() =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * [shown] is the view whose non-empty text marks the detail as loaded. The offer is the
     * default, but a transaction with no offer needs another view.
     */
    private fun detail(number: Int, shown: Int = R.id.detailOffer): TransactionDetailActivity {
        val transaction = com.telmerio.cyclocity.vls.domain.model.invoices.Transaction()
        transaction.id = java.util.UUID.fromString("00000000-0000-4000-8000-00000000000$number")
        val intent = Intent(app, TransactionDetailActivity::class.java).putExtra("EXTRA_TRANSACTION", transaction)
        val activity = Robolectric.buildActivity(TransactionDetailActivity::class.java, intent).setup().get()
        AppRun.idleUntil { text(activity, shown).isNotEmpty() }
        return activity
    }

    @Test
    fun theBalanceAndTheTransactionsShowByMonthNewestFirstWithStatusLabelsAndColours() {
        val activity = open()
        assertEquals("5.00 €", text(activity, R.id.textCredit))
        assertEquals("Credit of your Bruxelles account, used for your next payments.", text(activity, R.id.textCreditHint))
        // 3.60 equals the 2.00 TO_DO amount plus the 1.60 REJECTED amount. The PAID and CANCELLED
        // amounts are not part of it.
        assertEquals("3.60 €", text(activity, R.id.textToPay))
        val day = SimpleDateFormat("dd.MM")
        val black = color(android.R.color.black)
        // Rows are grouped by month, newest month first. Within the current month the PAID
        // transaction at now comes before the TO_DO one a second earlier. Paid is shown in the
        // activated colour and rejected in the error colour; the others are black, and the
        // cancelled one has an empty offer and status.
        assertEquals(listOf(
            header(now),
            listOf(day.format(now), "Annual pass", "35.00 €", "Paid", color(R.color.colorControlActivated)),
            listOf(day.format(now), "Battery rental", "2.00 €", "To pay", black),
            header(lastMonth),
            listOf(day.format(lastMonth), "Battery rental", "1.60 €", "Rejected", color(R.color.colorError)),
            header(elevenMonthsBack),
            listOf(day.format(elevenMonthsBack), "", "4.00 €", "", black)
        ), rows(activity))
    }

    @Test
    fun aRowOpensItsDetailWhichShowsTheOfferAndSubscription() {
        val activity = open()
        rows(activity)
        // Child 0 is the current month's header, so child 1 is the newest transaction, T1.
        activity.findViewById<RecyclerView>(R.id.listTransactions).getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TransactionDetailActivity::class.java.name, started.component!!.className)
        assertEquals(T1, started.getTransaction()!!.id.toString())
        // Robolectric only records the started intent, so the detail is opened separately with the
        // same transaction id.
        val detail = detail(1)
        assertEquals(SimpleDateFormat("dd.MM.yyyy").format(now), text(detail, R.id.detailDate))
        assertEquals("Paid", text(detail, R.id.detailStatus))
        assertEquals("Subscription", text(detail, R.id.detailSales))
        assertEquals("Annual pass", text(detail, R.id.detailOffer))
        assertEquals("No. BXL-7", text(detail, R.id.detailSubscription))
        val date = SimpleDateFormat("dd.MM.yyyy")
        assertEquals("From ${date.format(Date(0))} to ${date.format(Date(YEAR))}", text(detail, R.id.detailSubscriptionDates))
    }

    @Test
    fun theProofButtonSavesTheProofInTheDocumentsFolder() {
        val detail = detail(1)
        detail.findViewById<View>(R.id.buttonProof).performClick()
        // The proof is saved under the transaction id, in the app's external documents directory.
        val file = File(detail.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "$T1.pdf")
        AppRun.idleUntil { file.exists() }
        // The proof is fetched straight from the server to compare the saved file byte for byte.
        val proof = URL("${server.url()}accounts/$ACCOUNT/transactions/$T1/proof").readBytes()
        assertTrue(String(proof).startsWith("%PDF"))
        assertTrue(proof.contentEquals(file.readBytes()))
        assertEquals("The proof is saved in ${file.path}.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun findATripStartsTheHomeOnTheTripsTab() {
        val activity = open()
        activity.findViewById<View>(R.id.layoutFindTrip).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NavigationActivity::class.java.name, started.component!!.className)
        assertEquals(R.id.nav_trips, started.getIntExtra("EXTRA_SELECTED_NAVIGATION_ITEM", 0))
    }

    @Test
    fun creditShowsOnlyWhenPositiveAndTheDueWhenPositiveOrWithoutCredit() {
        val activity = open()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.payments_fragment) as PaymentsFragment
        // Calls showBalance directly with the given amounts and reports whether the credit and due
        // sections are visible.
        fun shown(credit: Double, due: Double): List<Boolean> {
            fragment.showBalance(AccountBalance().apply { this.credit = credit; this.due = due })
            return listOf(R.id.credit_layout, R.id.due_layout).map { activity.findViewById<View>(it).visibility == View.VISIBLE }
        }
        assertEquals(listOf(true, false), shown(5.0, 0.0))
        assertEquals(listOf(false, true), shown(0.0, 2.0))
        // With no credit and nothing due, the due section is still shown, with 0.00.
        assertEquals(listOf(false, true), shown(0.0, 0.0))
        assertEquals("0.00 €", text(activity, R.id.textToPay))
    }

    @Test
    fun aTransactionsErrorHidesTheListWhileTheBalanceShows() {
        payments.remove("transactions")
        // The balance and the transactions load separately, so the screen is ready only when both
        // the credit and the transactions error have appeared.
        val activity = open { it.findViewById<View>(R.id.textCredit).isShown && barMessage(it, R.id.progressTransactions).isNotEmpty() }
        assertEquals("The service answered with an error (404).", barMessage(activity, R.id.progressTransactions))
        assertFalse(activity.findViewById<View>(R.id.listTransactions).isShown)
        assertEquals("5.00 €", text(activity, R.id.textCredit))
    }

    @Test
    fun aBalanceErrorShowsTheErrorDialogWhichClosesTheScreen() {
        // Removing every account's payments makes the balance request fail as well.
        server.state().with("payments").removeAll()
        val activity = open { dialogMessage() == "The service answered with an error (404)." }
        assertEquals("The service answered with an error (404).", dialogMessage())
        assertEquals("The service answered with an error (404).", barMessage(activity, R.id.loadingBar))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idleUntil { activity.isFinishing }
    }

    @Test
    fun withoutOfferIdOrSubscriptionIdTheDetailAsksForNeitherAndShowsNone() {
        val detail = detail(2)
        assertEquals("Battery rental", text(detail, R.id.detailOffer))
        assertEquals("", text(detail, R.id.detailSubscription))
        val bare = detail(3, R.id.detailAmount)
        assertEquals("", text(bare, R.id.detailOffer) + text(bare, R.id.detailSales) + text(bare, R.id.detailSubscription))
        // Transaction 2 has only a consumption sale and transaction 3 has no sales, so no
        // subscription request is made. The only offer request is for "battery", because
        // transaction 3 has no offerId.
        assertEquals(listOf(2, 3).map { "/accounts/$ACCOUNT/transactions/00000000-0000-4000-8000-00000000000$it" },
            server.requests.filter { it.contains("/transactions/") || it.contains("/subscriptions/") })
        assertEquals(listOf("/contracts/bruxelles/offers/battery"), server.requests.filter { it.contains("/offers/") })
    }

    @Test
    fun aProofErrorShowsTheErrorAndKeepsTheScreen() {
        val detail = detail(1)
        // A directory at the target path makes writing the proof fail, and the dialog ends with
        // the I/O error text.
        File(detail.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "$T1.pdf").mkdirs()
        detail.findViewById<View>(R.id.buttonProof).performClick()
        AppRun.idleUntil { dialogMessage()?.endsWith("(Is a directory)") == true }
        // The second attempt fails on the server side instead, because the transactions are gone
        // and the proof request gets a 404.
        payments.remove("transactions")
        detail.findViewById<View>(R.id.buttonProof).performClick()
        AppRun.idleUntil { dialogMessage() == "The service answered with an error (404)." }
        assertFalse(detail.isFinishing)
    }
}
