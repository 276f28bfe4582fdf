/*
 * Runs the account tab of the navigation activity under Robolectric against a stub server whose
 * state the tests read and change in place. Each test starts from a reset server with RIDER signed
 * in. It drives the tab through its rows, dialogs and the screens it starts, then checks both what
 * is shown and what the server holds. Helpers wait with AppRun.idleUntil, so each step ends once
 * the screen has caught up.
 */
package com.telmerio.vls

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.intent.setSelectedNavigationItem
import app.intent.setShowUnsubscribePage
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.widget.InputText
import com.telmerio.vls.app.account.dialog.preferences.PreferencesDialog
import com.telmerio.vls.app.account.sponsorship.SponsorshipActivity
import com.telmerio.vls.app.base.BaseView
import com.telmerio.vls.app.map.MapFragment
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.reward.invite.InviteFriendActivity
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
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    companion object {
        /**
         * Account ids known to the stub server. The tests below show RIDER signed in by default,
         * LOCKED refused as locked, and NEWCOMER without a subscription.
         */
        private const val RIDER = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private const val LOCKED = "2a7e0c44-8d1b-4f7a-a1c2-5b9e3d6f7a01"
        private const val NEWCOMER = "9c3d5e21-4b6a-4c8d-b2e1-7f0a1c2d3e04"
        /**
         * The device id written into the preferences; sign-out succeeds only once the server's
         * account lists it.
         */
        private const val DEVICE = "0b5d7a3e-1c2f-4e6a-9b8d-3f4e5a6b7c8d"
        /**
         * One server serves the whole class and is reset before each test.
         */
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * The Robolectric application, whose shared preferences the tests write before building
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val state get() = server.state()
    /**
     * The server's record for an account, RIDER by default.
     */
    private fun account(id: String = RIDER) = state.with("accounts").with(id)
    /**
     * RIDER's rewards points as the server holds them.
     */
    private fun points() = state.with("rewards").with(RIDER)["points"].asInt()

    @Before
    fun seed() {
        // reset comes first because the lines after it write into the fresh state.
        server.reset()
        state.put("today", "2026-12-15T00:00:00Z")
        app.getSharedPreferences("navigation", Context.MODE_PRIVATE).edit().putBoolean("terms_accepted", true).commit()
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("id", DEVICE).commit()
        signIn(RIDER)
    }

    /**
     * Registers session s-<id> for the account on the server and stores the same session, user id
     * and name in the account preferences. commit writes before returning, so an activity built
     * next reads them.
     */
    private fun signIn(id: String) {
        state.with("sessions").put("s-$id", id)
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
            .putString("session_id", "s-$id").putString("user_id", id).putString("user_name", "rider").commit()
    }

    /**
     * Opens the navigation activity on the account tab; setup runs it through create, start and
     * resume.
     */
    private fun home(intent: Intent = Intent()): NavigationActivity = Robolectric.buildActivity(
        NavigationActivity::class.java, intent.setClass(app, NavigationActivity::class.java).setSelectedNavigationItem(R.id.nav_account)
    ).setup().get()

    /**
     * The fragment shown by the inner navigation host, which is the current tab's screen.
     */
    private fun NavigationActivity.tab(): Fragment? =
        (supportFragmentManager.fragments.first().childFragmentManager.findFragmentById(R.id.navigation_content) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** The rows as "title: subtitle", once [count] are shown. */
    private fun NavigationActivity.rows(count: Int): List<String> {
        // Waits for the row count and for every dialog to close, so the rows read are the settled
        // ones.
        AppRun.idleUntil {
            findViewById<RecyclerView>(R.id.accountList)?.adapter?.itemCount == count && ShadowDialog.getShownDialogs().none { it.isShowing }
        }
        val list = findViewById<RecyclerView>(R.id.accountList)
        // Measuring and laying out the list at a tall size makes it create a child view for every
        // row; without this, children read below could be missing.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            val subtitle = row.findViewById<TextView>(R.id.subtitleTextView)
            // A hidden subtitle gives the title alone, as for the sign-out row.
            row.findViewById<TextView>(R.id.titleTextView).text.toString() +
                if (subtitle.visibility == View.VISIBLE) ": ${subtitle.text}" else ""
        }
    }

    /**
     * Waits for count rows first, so the row clicked exists.
     */
    private fun NavigationActivity.tap(count: Int, row: Int) {
        rows(count)
        findViewById<RecyclerView>(R.id.accountList).getChildAt(row).performClick()
    }

    private fun NavigationActivity.selectedTab() = findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId

    private inline fun <reified T : Dialog> dialog(): T {
        // last picks the newest dialog of the type that is still showing.
        AppRun.idleUntil { ShadowDialog.getShownDialogs().any { it is T && it.isShowing } }
        return ShadowDialog.getShownDialogs().last { it is T && it.isShowing } as T
    }

    /**
     * Waits for an AlertDialog and reads its message text.
     */
    private fun message() = dialog<AlertDialog>().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Takes the next activity started for result off the queue, so each call sees a later one.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivityForResult

    /** Runs the screen the tab started, and hands its result back to the tab. */
    private fun <T : Activity> NavigationActivity.run(type: Class<T>, act: (T) -> Unit) {
        val request = started(this)
        // Fails when the tab started a screen other than type.
        assertEquals(type.name, request.intent.component!!.className)
        // Built from the tab's own intent, so the screen gets the same extras.
        val screen = Robolectric.buildActivity(type, request.intent).setup().get()
        // the screen's fragments take their input once the account is known
        AppRun.idleUntil { (screen as FragmentActivity).supportFragmentManager.fragments.all { it !is BaseView || it.isRestored() } }
        act(screen)
        // Waits until the steps in act make the screen finish, so its result is set.
        AppRun.idleUntil { screen.isFinishing }
        shadowOf(this).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun preferences(home: NavigationActivity): PreferencesDialog {
        // Row 0 of the five rows opens the preferences, shown as a child fragment of the tab.
        home.tap(5, 0)
        AppRun.idleUntil { home.tab()!!.childFragmentManager.fragments.any { it.view != null } }
        // single fails if the tab holds any other child fragment.
        return home.tab()!!.childFragmentManager.fragments.single() as PreferencesDialog
    }

    private fun PreferencesDialog.switch(id: Int) = requireView().findViewById<SwitchCompat>(id)

    @Test
    fun theMapsActionOpensTheTabWithTheAccountsRowsFromTheServer() {
        // The alert is written before the activity starts, so the first load of the rows includes
        // it.
        state.with("alerts").putArray(RIDER).addObject().put("message", "Your card expires this month.")
        // Built without the account extra, it reaches the tab only through the navigation action
        // below.
        val home = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        AppRun.idleUntil { home.supportActionBar?.subtitle != null }
        NavHostFragment.findNavController(home.tab()!!).navigate(R.id.action_map_to_account)
        assertEquals(listOf(
            "Profile and preferences: rider@example.org", "Subscription: Annual pass, until 31.05.2027",
            "Alert: Your card expires this month.", "Invite a friend: 80 points", "Sponsor someone", "Sign out"
        ), home.rows(6))
        // Row 1, the subscription row, starts the subscriptions screen.
        home.findViewById<RecyclerView>(R.id.accountList).getChildAt(1).performClick()
        assertEquals(
            "com.telmerio.vls.app.subscriptions.SubscriptionsActivity",
            shadowOf(home).nextStartedActivity.component!!.className
        )
        // the tab bar marks the account; back returns to the map
        assertEquals(R.id.nav_account, home.selectedTab())
        home.onBackPressedDispatcher.onBackPressed()
        AppRun.idleUntil { home.tab() is MapFragment }
        assertEquals(R.id.nav_map, home.selectedTab())
        assertFalse(home.isFinishing)
    }

    @Test
    fun withoutAPeriodTheRowOpensTheOffersAndWithoutAnEnabledRuleNoRewardNorBonus() {
        signIn(NEWCOMER)
        // With the first reward rule disabled and partnerHidden set, NEWCOMER's tab shows four
        // rows and no invite row.
        state.with("rewardRules").withArray("bruxelles")[0].let { (it as ObjectNode).put("enabled", false) }
        state.with("contracts").with("bruxelles").putObject("settings").put("partnerHidden", true)
        val home = home()
        assertEquals(listOf("Profile and preferences: newcomer@example.org", "No subscription: See the offers", "Sponsor someone", "Sign out"), home.rows(4))
        home.findViewById<RecyclerView>(R.id.accountList).getChildAt(1).performClick()
        // Without a subscription, the row asks for the offers tab through the navigation extra.
        assertEquals(R.id.nav_offers, shadowOf(home).nextStartedActivity.getIntExtra("EXTRA_SELECTED_NAVIGATION_ITEM", 0))
        home.tap(4, 0)
        AppRun.idleUntil { home.tab()!!.childFragmentManager.fragments.any { it.view != null } }
        val dialog = home.tab()!!.childFragmentManager.fragments.single() as PreferencesDialog
        assertFalse(dialog.switch(R.id.optInPartnerSwitch).isShown)
        assertFalse(dialog.switch(R.id.useBonusSwitch).isShown)
    }

    @Test
    fun signedOutTheTabAsksToSignInACancelShowsTheMapAndASignInTheRows() {
        // Clearing the account preferences signs the app out before the activity starts.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit()
        val home = home()
        AppRun.idleUntil { shadowOf(home).peekNextStartedActivityForResult() != null }
        var request = started(home)
        assertEquals("com.telmerio.vls.app.signin.SignInActivity", request.intent.component!!.className)
        // A cancelled sign-in sends the tab back to the map.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        AppRun.idleUntil { home.selectedTab() == R.id.nav_map }

        val again = home()
        AppRun.idleUntil { shadowOf(again).peekNextStartedActivityForResult() != null }
        request = started(again)
        // Signing in before delivering RESULT_OK lets the tab's reload find a session.
        signIn(RIDER)
        shadowOf(again).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(5, again.rows(5).size)
    }

    @Test
    fun theSwitchesChangeTheServersAccountAndOpeningThemSendsNothing() {
        val home = home()
        home.rows(5)
        // The server's value changes after the rows load, so the checks below can tell whether
        // opening the dialog wrote anything back.
        account().put("optInSystem", "DEACTIVATED")
        val dialog = preferences(home)
        assertTrue(dialog.switch(R.id.useBonusSwitch).isChecked)
        // Waits for every progress dialog to close before the server is read.
        AppRun.idleUntil { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
        assertEquals("DEACTIVATED", account()["optInSystem"].asText())
        assertTrue(state.with("rewards").with(RIDER)["enabled"].asBoolean())

        // Each click is followed by a wait on the server field it changes: partner opt-in, rewards
        // enabled, then the system opt-in set by the account switch.
        dialog.switch(R.id.optInPartnerSwitch).performClick()
        AppRun.idleUntil { account()["optInPartner"].asText() == "ACTIVATED" }
        dialog.switch(R.id.useBonusSwitch).performClick()
        AppRun.idleUntil { !state.with("rewards").with(RIDER)["enabled"].asBoolean() }
        dialog.switch(R.id.accountSwitch).performClick()
        AppRun.idleUntil { account()["optInSystem"].asText() == "ACTIVATED" }

        // With the account gone from the server, the next change gets a 404, which is shown as an
        // error dialog.
        state.with("accounts").remove(RIDER)
        dialog.switch(R.id.optInSystemSwitch).performClick()
        assertEquals("The service answered with an error (404).", message())
    }

    @Test
    fun aSponsorshipIsRecordedAndItsMessageShownOrRefusedWhenTheyAlreadySubscribe() {
        val home = home()
        home.tap(5, 3)
        home.run(SponsorshipActivity::class.java) { screen ->
            val submit = screen.findViewById<Button>(R.id.submitButton)
            // An incomplete address keeps submit disabled.
            screen.findViewById<InputText>(R.id.emailInput).setValue("friend@")
            assertFalse(submit.isEnabled)
            screen.findViewById<InputText>(R.id.emailInput).setValue("friend@example.org")
            submit.performClick()
        }
        assertEquals("Your sponsorship is recorded.", message())
        assertEquals("friend@example.org", state.withArray("sponsorships")[0]["email"].asText())
        dialog<AlertDialog>().dismiss()

        home.tap(5, 3)
        // The second address is refused with the already-subscribed message.
        home.run(SponsorshipActivity::class.java) { screen ->
            screen.findViewById<InputText>(R.id.emailInput).setValue("frozen@example.org")
            screen.findViewById<Button>(R.id.submitButton).performClick()
        }
        assertEquals("This person already has a subscription.", message())
    }

    private fun InviteFriendActivity.info() = findViewById<TextView>(R.id.infoText)

    private fun inviteScreen(): InviteFriendActivity {
        val screen = Robolectric.buildActivity(InviteFriendActivity::class.java).setup().get()
        // Loading ends either with a description or with the info text hidden, so the wait accepts
        // whichever comes first.
        AppRun.idleUntil { screen.findViewById<TextView>(R.id.descriptionText).text.isNotEmpty() || screen.info().visibility == View.GONE }
        return screen
    }

    @Test
    fun anInvitationSpendsThePointsAndTheRowFollows() {
        val home = home()
        home.tap(5, 2)
        home.run(InviteFriendActivity::class.java) { screen ->
            AppRun.idleUntil { screen.info().text.toString() == "You can invite a friend." }
            assertEquals("You have 80 points", screen.findViewById<TextView>(R.id.pointsText).text.toString())
            screen.findViewById<Button>(R.id.inviteButton).performClick()
            // Confirms through the dialog's OK button, found by its text.
            dialog<VLSDialog>().let { d -> ArrayList<View>().also { d.window!!.decorView.findViewsWithText(it, "OK", View.FIND_VIEWS_WITH_TEXT) } }
                .first { it is Button }.performClick()
        }
        // The invitation costs 50 points, from 80 down to 30, and the account row shows the new
        // count.
        assertEquals(30, points())
        assertEquals("Invite a friend: 30 points", home.rows(5)[2])
    }

    @Test
    fun tooFewPointsGiveTheMissingCountALockedAccountIsToldAndNoRuleHidesTheInfo() {
        // With 20 points the message asks for 30 more, so an invitation needs 50.
        state.with("rewards").with(RIDER).put("points", 20)
        var screen = inviteScreen()
        assertEquals("You need 30 more points to invite a friend.", screen.info().text.toString())
        assertFalse(screen.findViewById<Button>(R.id.inviteButton).isEnabled)

        signIn(LOCKED)
        screen = inviteScreen()
        // The locked account can press invite; the refusal is shown, and its points stay at 100.
        screen.findViewById<Button>(R.id.inviteButton).performClick()
        AppRun.idleUntil { screen.info().text.toString() == "Your account is locked." }
        assertEquals(100, state.with("rewards").with(LOCKED)["points"].asInt())

        // An empty rule list for the contract hides the info text.
        state.with("rewardRules").putArray("bruxelles")
        assertEquals(View.GONE, inviteScreen().info().visibility)
    }

    @Test
    fun signingOutDropsTheDeviceAndTheSessionOrShowsTheRefusal() {
        val home = home()
        // Row 4 is sign-out; while the server's account lacks the device, sign-out fails with a
        // 404 and the user id stays stored.
        home.tap(5, 4)
        assertEquals("The service answered with an error (404).", message())
        assertEquals(RIDER, app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("user_id", null))
        dialog<AlertDialog>().dismiss()

        // Listing the device on the server lets the second sign-out succeed.
        account().putArray("devices").addObject().put("id", DEVICE)
        home.findViewById<RecyclerView>(R.id.accountList).getChildAt(4).performClick()
        AppRun.idleUntil { home.selectedTab() == R.id.nav_map }
        assertEquals("Sign in", home.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.nav_account).title)
        // The sign-out removed the device from the server and the user id from the preferences.
        assertEquals(0, account()["devices"].size())
        assertNull(app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("user_id", null))
    }

    @Test
    fun theUnsubscribeLinkTurnsTheOptInsOff() {
        // Turning the partner opt-in on first shows that the link turns it off.
        account().put("optInPartner", "ACTIVATED")
        home(Intent().setShowUnsubscribePage())
        assertEquals("You will no longer receive our e-mails.", message())
        assertEquals("DEACTIVATED", account()["optInSystem"].asText())
        assertEquals("DEACTIVATED", account()["optInPartner"].asText())
    }

    @Test
    fun aFailedLoadIsShown() {
        // With the account missing, loading the tab gets a 404, which is shown in the empty state.
        state.with("accounts").remove(RIDER)
        val home = home()
        AppRun.idleUntil { home.findViewById<TextView>(R.id.emptyState)?.visibility == View.VISIBLE }
        val empty = home.findViewById<TextView>(R.id.emptyState)
        assertEquals("The service answered with an error (404).", empty.text.toString())
    }
}
