/*
 * Tests the contact page reached from the map and the chat it opens through `ChatCore` and
 * `SalesforceChatUtils`. Each test builds the home activity, optionally signed in, and waits for
 * the map to be ready. It then calls the map's contact route and waits for the contact fragment.
 * Agent availability is set on `ChatCore` before tapping the chat button. The tests check the
 * alert shown, the session created or not, and the user data attached to that session.
 */
package com.telmerio.vls

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.salesforce.android.chat.core.ChatCore
import com.salesforce.android.chat.ui.model.PreChatTextInputField
import com.telmerio.vls.app.contact.ContactUsFragment
import com.telmerio.vls.app.map.MapFragment
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.salesforceChat.SalesforceChatUtils
import com.telmerio.vls.bruxelles.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class ContactTest {

    companion object {
        /**
         * The account id the signed-in chat must carry. It also appears in the account request
         * path the second test waits for.
         */
        private const val RIDER = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private lateinit var activity: NavigationActivity

    /**
     * Every test starts with no agent online and any previous chat ended. A session left over from
     * one test would otherwise make `getSession` non-null in the next.
     */
    @Before
    fun offline() {
        ChatCore.setAgentsOnline(false)
        SalesforceChatUtils.endChat()
    }

    /**
     * Null until every level of the fragment tree is attached. This lets it be polled inside
     * `idleUntil`.
     */
    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.navigation_container)
        ?.childFragmentManager?.findFragmentById(R.id.navigation_content)?.childFragmentManager?.fragments?.firstOrNull()

    /** The home, then what the force-unlock error's call button runs: the map's contact route. */
    private fun contact(signedIn: Boolean): ContactUsFragment {
        // When signed out, the preferences stay as Robolectric left them, with no session id.
        if (signedIn) RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE)
            .edit().putString("session_id", "b1c6f1d2-session").commit()
        activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        // Contact is opened only once the map is ready, matching how the map's own route is
        // reached.
        AppRun.idleUntil { (host() as? MapFragment)?.isMapReady() == true }
        (host() as MapFragment).navigateToContactUs()
        AppRun.idleUntil { host() is ContactUsFragment }
        return host() as ContactUsFragment
    }

    private fun chat(page: ContactUsFragment) = page.requireView().findViewById<TextView>(R.id.chatButton).performClick()

    /**
     * Only an `AlertDialog` counts; any other latest dialog gives null.
     */
    private fun alert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun contactPageOffersAChatAndSaysWhenNoAgentIsOnline() {
        val page = contact(signedIn = true)
        // The button's label comes from the `contact_chat` string.
        assertEquals(activity.getString(R.string.contact_chat), page.requireView().findViewById<TextView>(R.id.chatButton).text)
        chat(page)
        // With no agent online, the tap shows the `no_agent_available` alert and creates no
        // session.
        AppRun.idleUntil { alert() == activity.getString(R.string.no_agent_available) }
        assertNull(ChatCore.getSession())
        // the map's tab shows the map again
        activity.findViewById<View>(R.id.nav_map).performClick()
        // After the tab click, the content fragment becomes the map again.
        AppRun.idleUntil { host() is MapFragment }
    }

    @Test
    fun signedInChatCarriesTheAccountAndStartsOnce() {
        val page = contact(signedIn = true)
        // Agents come online only after the page is built, so the tap below takes the "available"
        // path.
        ChatCore.setAgentsOnline(true)
        chat(page)
        AppRun.idleUntil { ChatCore.isChatSessionActive() }
        val session = ChatCore.getSession()
        assertTrue(session.isPreChatViewDisabled)
        // The signed-in session skips the pre-chat form and passes the account's email and `RIDER`
        // id as user data, in that order.
        assertEquals(listOf("Email" to "rider@example.org", "AccountId" to RIDER),
            session.chatConfiguration.chatUserData.map { it.agentLabel to it.value.toString() })
        // The request count is recorded so the wait below looks only at requests made by the
        // second tap.
        val asked = server.requests.size
        chat(page)
        AppRun.idleUntil { server.requests.drop(asked).contains("/accounts/$RIDER") }
        // The second tap asks for the account again. The half-second wait gives that reply time to
        // arrive before the session is compared.
        val answered = System.currentTimeMillis() + 500
        AppRun.idleUntil { System.currentTimeMillis() > answered }
        // The session is the same object after the second tap, so a tap during an active chat
        // starts no new one.
        assertSame(session, ChatCore.getSession())
    }

    @Test
    fun signedOutChatAsksNamesAndButtonIdRules() {
        val page = contact(signedIn = false)
        ChatCore.setAgentsOnline(true)
        // Called directly with all names null, it opens nothing and shows no alert to wait for.
        SalesforceChatUtils.checkAgentAvailabilityAndOpenChat(activity, null, null, null)
        assertNull(ChatCore.getSession())
        // A blank first name shows the generic accounts error and still creates no session.
        SalesforceChatUtils.checkAgentAvailabilityAndOpenChat(activity, " ", null, null)
        assertEquals(activity.getString(R.string.accounts_exception_generic), alert())
        assertNull(ChatCore.getSession())
        chat(page)
        val session = ChatCore.getSession()
        assertEquals(false, session.isPreChatViewDisabled)
        // Signed out, the session keeps the pre-chat form, and its fields are first and last name.
        assertEquals(listOf("First name", "Last name"),
            session.chatConfiguration.chatUserData.map { (it as PreChatTextInputField).agentLabel })
    }
}
