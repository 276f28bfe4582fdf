/*
 * Robolectric tests of the deep-link entry screen. Each test builds a link the way a mail app or
 * browser would hand it over, checks that the manifest resolves it to RedirectionActivity, and
 * asserts what the screen starts, shows or stores. Before each test the server's tokens and the
 * test account are reset from the seed file, so spent tokens and changed emails do not carry over
 * between tests. Helpers collect started intents in start order, wait for the screen to finish or
 * for an error dialog, and check that the home was started over a cleared task and that the device
 * was signed in with a server-side session.
 */
package com.telmerio.vls

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.intent.ActivityRoute
import app.intent.AuthNavigator
import app.intent.getEmail
import app.intent.isShowUnsubscribePage
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.navigation.NavigationFragment
import com.telmerio.vls.app.redirect.RedirectionActivity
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
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import timber.log.Timber
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RedirectionTest {

    companion object {
        private lateinit var server: StubServer
        private const val ACCOUNT = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private const val SESSION = "b1c6f1d2-session"
        private const val LINKS = "https://links.vls-bruxelles.example.org/account/rider@example.org"

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val accounts get() = AccountManager(app)
    private val account get() = server.state().with("accounts").with(ACCOUNT)

    @Before
    fun seed() {
        // The seed file is parsed again for every test, giving fresh token and account nodes.
        val seed = ObjectMapper().readTree(File(StubServer.SEED))
        server.state().set<JsonNode>("tokens", seed["tokens"])
        server.state().with("accounts").set<JsonNode>(ACCOUNT, seed["accounts"][ACCOUNT].deepCopy())
    }

    /** Opens [link] as the mail app or the browser hands it over: the manifest picks the screen. */
    private fun open(link: Uri): ActivityController<RedirectionActivity> {
        val intent = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
        // The package manager chooses the handler for a VIEW + BROWSABLE intent, so the assertion
        // fails if the manifest routes this link elsewhere.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(RedirectionActivity::class.java.name, target)
        return launch(intent.setClassName(app, target))
    }

    private fun open(link: String) = open(Uri.parse(link))

    private fun launch(intent: Intent) = Robolectric.buildActivity(RedirectionActivity::class.java, intent).setup()

    /**
     * The context is JSON encoded as Base64 in one query parameter. NO_WRAP keeps line breaks out
     * of the URL.
     */
    private fun withContext(link: String, json: String): Uri = Uri.parse(link).buildUpon()
        .appendQueryParameter("context", Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)).build()

    /** Runs until the screen starts others, and gives them in the order started (the shadow pops the last first). */
    private fun started(controller: ActivityController<RedirectionActivity>): List<Intent> {
        AppRun.idleUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        // nextStartedActivity pops the newest intent and returns null when none is left, which
        // ends the sequence. Reversing gives the order in which the activities were started.
        return generateSequence { shadowOf(controller.get()).nextStartedActivity }.toList().reversed()
    }

    private fun finishes(controller: ActivityController<RedirectionActivity>) = AppRun.idleUntil { controller.get().isFinishing }

    private fun errorDialog(): AlertDialog {
        // ProgressDialog extends AlertDialog and is excluded, so a loading dialog is never
        // mistaken for the error.
        AppRun.idleUntil { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !is ProgressDialog && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun assertHome(intent: Intent) {
        assertEquals(NavigationActivity::class.java.name, intent.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the home replaces whatever task the link opened
        // in.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    private fun assertSignedInWithDevice() {
        assertEquals(UUID.fromString(ACCOUNT), accounts.userId)
        // The server maps each session id to its account id, so this proves the stored session is
        // a real one.
        assertEquals(ACCOUNT, server.state()["sessions"][accounts.sessionId].asText())
        // Exactly one device is registered on the account by the sign-in.
        assertEquals(1, account["devices"].size())
    }

    @Test
    fun resetLinkSignsInThenOpensTheHomeAndTheChangePasswordStep_aSpentTokenShowsTheError() {
        val link = "$LINKS/reset?token=reset-7f3a"
        // Destructured in start order: the home comes first, then the password reset on top of it.
        val (home, reset) = started(open(link))
        assertHome(home)
        assertEquals("com.telmerio.vls.app.account.reset.ResetPasswordActivity", reset.component!!.className)
        assertEquals("rider@example.org", reset.getEmail())
        assertEquals(RedirectionActivity::class.java, ActivityRoute.getActivityClass(reset))
        assertSignedInWithDevice()

        // The token was used by the first open, so the server now answers the same link with 404.
        open(link)
        assertTrue(errorDialog().message().contains("404"))
    }

    @Test
    fun registrationLinkSignsInThenOpensTheHomeAndTheSignUpScreen() {
        val controller = open("http://links-tmp.vls-bruxelles.example.org/account/rider@example.org/registration?token=registration-2c9d")
        val (home, signUp) = started(controller)
        assertHome(home)
        assertEquals("com.telmerio.vls.app.signup.SignUpActivity", signUp.component!!.className)
        // The default is true, so the assertion proves the extra is explicitly false.
        assertFalse(signUp.getBooleanExtra(AuthNavigator.EXTRA_REGISTERED, true))
        assertSignedInWithDevice()
    }

    @Test
    fun mailChangeLinkChangesTheEmailWhenSignedIn_signedOutShowsTheError() {
        val link = "https://links.vls-bruxelles.example.org/account/rider.new@example.org/redefineMail?token=mail-5b1e"
        open(link)
        // No session is stored yet, so the change is refused.
        assertEquals("You are not signed in.", errorDialog().message())
        seed()
        accounts.sessionId = SESSION

        // With a session stored, the same link changes the server-side email and returns to the
        // home.
        assertHome(started(open(link))[0])
        assertEquals("rider.new@example.org", account["email"].asText())
        assertSignedInWithDevice()
    }

    @Test
    fun unsubscribeLinkOpensTheAccountTabWhenSignedIn() {
        accounts.sessionId = SESSION
        val home = started(open("$LINKS/unsubscribe"))[0]
        assertHome(home)
        assertTrue(home.isShowUnsubscribePage())

        // Terms acceptance is stored before the home is launched with the very intent the redirect
        // started.
        app.getSharedPreferences("navigation", Context.MODE_PRIVATE).edit().putBoolean("terms_accepted", true).commit()
        val screen = Robolectric.buildActivity(NavigationActivity::class.java, home).setup().get()
        AppRun.idleUntil { screen.supportFragmentManager.findFragmentById(R.id.navigation_container) != null }
        assertEquals(R.id.nav_account, screen.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        assertEquals("You will no longer receive our e-mails.", errorDialog().message())
    }

    @Test
    fun unsubscribeLinkSignedOutOpensTheHome_evenWithAMalformedContext() {
        // A context that is not valid JSON must not stop the redirect to the home.
        val home = started(open(withContext("$LINKS/unsubscribe", "{not json")))[0]
        assertHome(home)
        // No tab extra is present, so the default 0 comes back.
        assertEquals(0, home.getIntExtra(NavigationFragment.EXTRA_SELECTED_NAVIGATION_ITEM, 0))
        assertFalse(home.isShowUnsubscribePage())
    }

    @Test
    fun migrationLinkOpensTheBrowserAndFinishes() {
        val link = withContext("$LINKS/migration", """{"action":"ACCOUNT_MIGRATION"}""")
        val controller = open(link)
        val browser = started(controller)[0]
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(link, browser.data)
        // The selector restricts the VIEW intent to a browser app, so the link is not handed back
        // to this app's own handler.
        assertTrue(browser.selector!!.hasCategory(Intent.CATEGORY_APP_BROWSER))
        finishes(controller)
    }

    @Test
    fun openIdCallbackSignsIn_anUnknownSessionStaysSignedOut() {
        val logged = mutableListOf<String>()
        // A failed OpenID sign-in shows nothing, so logged messages are the only sign that the
        // attempt has finished.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logged += message
            }
        })
        open(withContext("http://127.0.0.1/openid_connect_login", """{"email":"rider@example.org","sessionId":"unknown"}"""))
        AppRun.idleUntil { logged.isNotEmpty() }
        // Removing the tree keeps it from collecting logs in later tests.
        Timber.uprootAll()
        assertNull(accounts.pendingSessionId())
        assertNull(accounts.userId)

        val controller = open(withContext("http://127.0.0.1/openid_connect_login", """{"email":"rider@example.org","sessionId":"$SESSION"}"""))
        assertHome(started(controller)[0])
        assertSignedInWithDevice()
    }

    @Test
    fun openIdErrorShowsTheStatusThenFinishes() {
        // The URL-encoded status is decoded and becomes the dialog message.
        val controller = open("http://127.0.0.1/error?code=E401&status=Access%20denied")
        errorDialog().apply { assertEquals("Access denied", message()) }.dismiss()
        finishes(controller)
    }

    @Test
    fun noLinkAnotherHostOrNoTokenFinishes() {
        // Three cases: no data at all, a host the screen does not serve, and a reset link without
        // a token.
        finishes(launch(Intent(app, RedirectionActivity::class.java)))
        finishes(launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example.org/a/reset?token=t")).setClass(app, RedirectionActivity::class.java)))
        finishes(open("$LINKS/reset"))
    }
}
