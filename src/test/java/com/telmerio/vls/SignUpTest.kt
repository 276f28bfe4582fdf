package com.telmerio.vls

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import app.intent.ActivityRoute
import app.intent.getEmail
import app.intent.setEmail
import com.telmerio.cyclocity.vls.core.widget.InputText
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.redirect.RedirectionActivity
import com.telmerio.vls.app.signin.SignInActivity
import com.telmerio.vls.app.signup.SignUpActivity
import com.telmerio.vls.app.subscribe.SubscribeActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    companion object {
        private lateinit var server: StubServer
        /**
         * E-mail the tests treat as unregistered, so its check passes to the activation step.
         */
        private const val NEW = "new.rider@example.org"

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun seed() {
        server.reset()
    }

    /** The sign-in screen's open flag is static: each test closes its screens. */
    @After
    fun closeAll() = opened.forEach { it.pause().stop().destroy() }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T {
        // Binds the intent to the class and takes the screen through setup. The controller is
        // recorded, and the test idles until no progress dialog shows.
        val controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup()
        opened += controller
        AppRun.idleUntil { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
        return controller.get()
    }

    /**
     * Opens sign-up with an optional e-mail and the given class recorded as its origin. The origin
     * selects the done-step text and whether show tariffs appears, as the tests check.
     */
    private fun signUp(email: String? = null, origin: Class<*> = SignInActivity::class.java) =
        launch(SignUpActivity::class.java, ActivityRoute.setActivityClass(Intent().setEmail(email), origin)) as SignUpActivity

    private fun Activity.shown(id: Int) = findViewById<View>(id).isVisible

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.email() = findViewById<InputText>(R.id.email_input)

    /** Checks the e-mail; true when the step passes to the activation step. */
    private fun SignUpActivity.check(email: String): Boolean {
        // Clears the recorded dialogs so the wait below cannot match a dialog left by an earlier
        // check.
        ShadowDialog.reset()
        email().setValue(email)
        click(R.id.button_create_account)
        // Idles until either the activation step or a dialog shows. The step's visibility alone
        // decides the result.
        AppRun.idleUntil { shown(R.id.sign_up_activation_step) || ShadowDialog.getLatestDialog()?.isShowing == true }
        return shown(R.id.sign_up_activation_step)
    }

    /**
     * Requires the check to pass, then next must show the done step. Returns the screen so calls
     * can be chained.
     */
    private fun SignUpActivity.toDone(email: String) = apply {
        assertTrue(check(email))
        click(R.id.nextButton)
        assertTrue(shown(R.id.sign_up_done_step))
    }

    /**
     * Returns the title, then the message, of the latest dialog. The cast fails if that dialog is
     * not an AlertDialog.
     */
    private fun alert() = listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message)
        .map { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(it)!!.text.toString() }

    /**
     * Waits for the screen to finish and requires RESULT_OK with the e-mail in the result intent.
     * It returns that intent so a caller can hand it back to the opener.
     */
    private fun finishedWith(screen: Activity, email: String): Intent {
        AppRun.idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(email, shadowOf(screen).resultIntent.getEmail())
        return shadowOf(screen).resultIntent
    }

    @Test
    fun registerOpensItWithTheEmail_anUnknownOnePassesToDone_signInGetsItBack() {
        // Register on sign-in must start sign-up for 10004. Launching that intent shows the e-mail
        // and hides next until a check passes.
        val signIn = launch(SignInActivity::class.java, Intent().setEmail(NEW))
        signIn.click(R.id.signInRegister)
        val request = shadowOf(signIn).nextStartedActivityForResult
        assertEquals(10004, request.requestCode)
        val screen = launch(SignUpActivity::class.java, request.intent) as SignUpActivity
        assertEquals(NEW, screen.email().text)
        assertFalse(screen.shown(R.id.nextButton))
        screen.toDone(NEW)
        assertEquals(screen.getString(R.string.create_account_step_4_description_2), screen.findViewById<TextView>(R.id.description_text).text.toString())

        // The sign-in e-mail is cleared first, so refilling it proves the returned result did the
        // work, not the original intent.
        signIn.findViewById<InputText>(R.id.emailInputText).setValue("")
        screen.click(R.id.button_sign_in)
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, finishedWith(screen, NEW))
        assertEquals(NEW, signIn.findViewById<InputText>(R.id.emailInputText).text)
    }

    @Test
    fun theRegistrationLinkLandsHere_showTariffsOpensTheHomeOnTheOffers() {
        val link = "http://links-tmp.vls-bruxelles.example.org/account/rider@example.org/registration?token=registration-2c9d"
        val redirect = launch(RedirectionActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val started = mutableListOf<Intent>()
        // The redirection screen starts two activities in turn. Each poll pops at most one, and
        // the second start is the sign-up screen.
        AppRun.idleUntil { shadowOf(redirect).nextStartedActivity?.let { started += it }; started.size == 2 }
        val screen = launch(SignUpActivity::class.java, started[1]) as SignUpActivity
        screen.toDone(NEW).click(R.id.button_show_tariffs)
        // Show tariffs opens the home on the offers item, and sign-up then finishes with the
        // e-mail.
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(NavigationActivity::class.java.name, home.component!!.className)
        assertEquals(R.id.nav_offers, home.getIntExtra("EXTRA_SELECTED_NAVIGATION_ITEM", 0))
        finishedWith(screen, NEW)
    }

    @Test
    fun aBadEmailSendsNothing_aKnownOneBlocks_aServerErrorBlocksWithItsMessage() {
        val screen = signUp()
        // Recorded requests are cleared so the test can show that no /identities call was made for
        // the invalid e-mail.
        server.requests.clear()
        assertFalse(screen.check("rider@"))
        assertEquals(listOf("Invalid e-mail", "This e-mail is not valid."), alert())
        assertTrue(server.requests.none { it.startsWith("/identities") })

        // The test account's e-mail is refused as already used.
        assertFalse(screen.check("rider@example.org"))
        assertEquals("E-mail already used", alert()[0])

        // Replacing the accounts node with a string makes the server fail the check, and the
        // dialog shows the generic accounts error.
        server.state().put("accounts", "unreadable")
        assertFalse(screen.check(NEW))
        assertEquals(listOf("E-mail check failed", screen.getString(R.string.accounts_exception_generic)), alert())
    }

    @Test
    fun anAccountOnAnotherContractSwitchesTheContractAndPasses() {
        val screen = signUp()
        // This address belongs to an account on the namur contract. The check passes, and the
        // screen switches both its contract and its subtitle.
        assertTrue(screen.check("walker@example.org"))
        assertEquals("namur", screen.data.contract().value)
        assertEquals("namur", screen.supportActionBar!!.subtitle)
    }

    @Test
    fun withTheFeatureOffAnAccountOnAnotherContractBlocks() {
        // With otherContractsAllowed off for bruxelles, the same address is refused as already
        // used.
        server.state().with("contracts").with("bruxelles").with("features").put("otherContractsAllowed", false)
        assertFalse(signUp().check("walker@example.org"))
        assertEquals("E-mail already used", alert()[0])
    }

    @Test
    fun fromTheSubscribeFlowSignInEndsTheStepsWithTheEmail() {
        // Coming from the subscribe flow, the done step shows the first description and hides show
        // tariffs, and sign-in finishes with the e-mail.
        val screen = signUp(origin = SubscribeActivity::class.java).toDone(NEW)
        assertEquals(screen.getString(R.string.create_account_step_4_description_1), screen.findViewById<TextView>(R.id.description_text).text.toString())
        assertFalse(screen.shown(R.id.button_show_tariffs))
        screen.click(R.id.button_sign_in)
        finishedWith(screen, NEW)
    }
}
