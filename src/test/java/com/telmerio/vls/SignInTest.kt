/*
 * Drives the sign-in, password-reset and account-prompt screens under Robolectric against a stub
 * server, and asserts both what the screens show and what the server state holds afterwards. The
 * companion starts one server for the whole class, and each test resets it first, so every test
 * reads accounts, sessions and tokens from a known state. Screens open through launch, which
 * records each controller for the after-hook and waits until no progress dialog is showing. The
 * dialog and intent helpers wait for the latest dialog or pop the next started activity, so each
 * check must follow the call that triggers it.
 */
package com.telmerio.vls

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.preference.PreferenceManager
import app.intent.AuthNavigator
import app.intent.getContract
import app.intent.getEmail
import app.intent.setComeFromSelfcare
import app.intent.setEmail
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.widget.InputText
import com.telmerio.vls.app.account.reset.ResetPasswordActivity
import com.telmerio.vls.app.dialogs.UserEvent
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.redirect.RedirectionActivity
import com.telmerio.vls.app.signin.SignInActivity
import com.telmerio.vls.app.signin.SignInDialog
import com.telmerio.vls.bruxelles.R
import config.Contract
import config.SignInBehavior
import org.junit.After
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
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Shared by all tests. One server outlives every test, and the constants must match the
     * account the server holds, as the assertions on its id, e-mail and password show.
     */
    companion object {
        private lateinit var server: StubServer
        private const val ACCOUNT = "6f1c1e52-3c1a-4b43-9d0e-3f2b8a7c9e11"
        private const val EMAIL = "rider@example.org"
        private const val PASSWORD = "pedal-2026"
        /**
         * Component class name that a sign-up request is expected to carry; it is compared against
         * the class name of started intents.
         */
        private const val SIGN_UP = AuthNavigator.SIGN_UP_ACTIVITY

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * These are getters, not stored values. Each access reads the current application and builds a
     * fresh account manager and server lookup, so nothing goes stale after a reset.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val accounts get() = AccountManager(app)
    /**
     * Node of the test account inside the server state. Tests read it and also edit it directly,
     * for example to replace its devices.
     */
    private val account get() = server.state().with("accounts").with(ACCOUNT)
    /**
     * Controllers of every screen opened through launch, in opening order, so the after-hook can
     * tear them down.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun seed() {
        // Restores the server state before each test, so edits such as a replaced devices node or
        // new tokens never carry over to the next test.
        server.reset()
    }

    /** The sign-in screen's open flag is static: each test closes its screens. */
    @After
    fun closeAll() {
        // Pause, stop and destroy follow lifecycle order. Clearing the list lets a test call this
        // midway and then open new screens without destroying the old ones twice.
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    /**
     * Binds the intent to the given class, takes the screen through setup and records its
     * controller. It then idles until no progress dialog is showing, so a screen that loads on
     * start has settled before the caller reads its views.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().also { opened += it }
        AppRun.idleUntil { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
        return controller.get()
    }

    private fun signInScreen(intent: Intent = Intent()) = launch(SignInActivity::class.java, intent)

    /**
     * Also waits until exactly one child of the stepper is visible, so the reset screen shows a
     * single step before the test clicks.
     */
    private fun resetScreen(intent: Intent) = launch(ResetPasswordActivity::class.java, intent).also { screen ->
        AppRun.idleUntil { screen.findViewById<ViewGroup>(R.id.stepper_view).children.count { it.isVisible } == 1 }
    }

    private fun Activity.input(id: Int) = findViewById<InputText>(id)

    private fun Activity.shown(id: Int) = findViewById<View>(id).isVisible

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Fills both fields and clicks sign-in, then returns the screen so the call can be chained
     * into finishedOk.
     */
    private fun SignInActivity.submit(email: String, password: String) = apply {
        input(R.id.emailInputText).setValue(email)
        input(R.id.passwordInputText).setValue(password)
        click(R.id.signInButton)
    }

    /**
     * Idles until the latest dialog is a showing T, then returns it. The cast fails if a dialog of
     * another type was shown last.
     */
    private inline fun <reified T : Dialog> dialog(): T {
        AppRun.idleUntil { (ShadowDialog.getLatestDialog() as? T)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as T
    }

    /**
     * Returns the title, then the message, of the latest alert, so index 0 is the title and index
     * 1 is the message.
     */
    private fun alert() = listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message)
        .map { dialog<AlertDialog>().findViewById<TextView>(it)!!.text.toString() }

    /**
     * Collects every view in the dialog window whose text matches. It is used both to find buttons
     * and to check that a message is present.
     */
    private fun Dialog.views(text: String) =
        ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * Clicks the first Button among the matches, skipping any text view that shares the label.
     */
    private fun Dialog.press(text: String) = views(text).first { it is Button }.performClick()

    /**
     * Pops the next activity started for a result, so each call consumes one start.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivityForResult

    /**
     * Checks the target class and request code of the next start, then returns its intent. A plain
     * start without a result request records code -1.
     */
    private fun starts(activity: Activity, screen: String, requestCode: Int) = started(activity).also {
        assertEquals(screen, it.intent.component!!.className)
        assertEquals(requestCode, it.requestCode)
    }.intent

    /**
     * Waits for the screen to finish, then requires RESULT_OK as its result code.
     */
    private fun finishedOk(screen: Activity) {
        AppRun.idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun rightPasswordFromTheHomesLoginRequestSignsInRegistersTheDeviceAndKeepsTheEmail() {
        // The home screen asks the account manager for a login, which must start sign-in for
        // request 5000. That intent is then launched as a real screen.
        val home = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        accounts.requestLogin(home)
        val request = starts(home, SignInActivity::class.java.name, 5000)
        finishedOk(launch(SignInActivity::class.java, request).submit(EMAIL, PASSWORD))
        // The server maps the new session id to the account, and the account manager holds that
        // account's id and e-mail.
        assertEquals(ACCOUNT, server.state()["sessions"][accounts.sessionId].asText())
        assertEquals(UUID.fromString(ACCOUNT), accounts.userId)
        assertEquals(EMAIL, accounts.userName)
        // One device is registered on the account, and the e-mail is kept under last_email for the
        // next sign-in.
        assertEquals(1, account["devices"].size())
        assertEquals(EMAIL, PreferenceManager.getDefaultSharedPreferences(app).getString("last_email", null))
    }

    @Test
    fun invalidCredentialsSendNothingAndSayWhy_aWrongPasswordIsRefused_aRefusedDeviceStillSignsIn() {
        val screen = signInScreen()
        // Empty fields fail locally, with one message line for each missing field.
        screen.submit("", "")
        assertEquals(listOf("Sign-in failed", "Enter your e-mail.\nEnter your password.\n"), alert())
        screen.submit("rider@", "pedal")
        assertEquals("This e-mail is not valid.\nThe password needs 8 characters or more.\n", alert()[1])
        // The sessions count stays at 1, so neither locally refused submission reached the server.
        assertEquals(1, server.state()["sessions"].size())

        // A wrong password does reach the server. The test idles until the message carries the 401
        // status, and no user id is stored.
        screen.submit(EMAIL, "pedal-2025")
        AppRun.idleUntil { alert()[1].contains("401") }
        assertEquals("Sign-in failed", alert()[0])
        assertNull(accounts.userId)

        // Replacing the devices node makes device registration fail. Sign-in still finishes with
        // OK once the error dialog is dismissed, and the user id is kept.
        account.put("devices", "refused")
        screen.submit(EMAIL, PASSWORD)
        AppRun.idleUntil { alert()[0] == "Error" }
        ShadowDialog.getLatestDialog().dismiss()
        finishedOk(screen)
        assertEquals(UUID.fromString(ACCOUNT), accounts.userId)
    }

    @Test
    fun emailComesFromTheIntentElseTheLastOne_theActionShowsThePasswordALongClickHidesIt() {
        // commit writes the preference synchronously, so it is in place before the screen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("last_email", "last@example.org").commit()
        assertEquals("last@example.org", signInScreen().input(R.id.emailInputText).text)
        // Closes the first screen, because a second sign-in screen would finish at once, as the
        // last test shows.
        closeAll()
        val password = signInScreen(Intent().setEmail(EMAIL)).apply { assertEquals(EMAIL, input(R.id.emailInputText).text) }
            .input(R.id.passwordInputText)
        // Child 1 of the password input is its action. A click removes the transformation so the
        // text shows, and a long click restores password masking.
        password.getChildAt(1).performClick()
        assertNull(password.editText.transformationMethod)
        password.getChildAt(1).performLongClick()
        assertTrue(password.editText.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun registerWithMigrationOffersTheMigrationPageElseTheSignUpScreen() {
        // With migration enabled for the bruxelles contract, register asks first, and Yes opens
        // the server's migration login page.
        server.state().with("contracts").with("bruxelles").with("features").put("migrationEnabled", true)
        val screen = signInScreen(Intent().setEmail(EMAIL))
        screen.click(R.id.signInRegister)
        dialog<VLSDialog>().press("Yes")
        assertEquals(Uri.parse("${server.url()}account/migration/login"), started(screen).intent.data)
        // No falls back to the sign-up screen for request 10004, carrying the e-mail.
        screen.click(R.id.signInRegister)
        dialog<VLSDialog>().press("No")
        assertEquals(EMAIL, starts(screen, SIGN_UP, 10004).getEmail())
    }

    @Test
    fun registerOpensTheSignUpScreenForItsResult_continueWithEmailWithout() {
        val screen = signInScreen(Intent().setEmail(EMAIL))
        screen.click(R.id.signInRegister)
        val registration = starts(screen, SIGN_UP, 10004)
        // A user id is stored before the OK result is delivered, and the screen is then expected
        // to finish.
        accounts.userId = UUID.fromString(ACCOUNT)
        shadowOf(screen).receiveResult(registration, Activity.RESULT_OK, Intent().setEmail(EMAIL))
        finishedOk(screen)

        // Continue-with-e-mail opens sign-up through a plain start (code -1), carrying the e-mail.
        screen.click(R.id.signInEmailSubmit)
        assertEquals(EMAIL, starts(screen, SIGN_UP, -1).getEmail())
    }

    @Test
    fun forgotPasswordOpensTheResetWithTheEmailAndTheContract() {
        val screen = signInScreen(Intent().setEmail(EMAIL))
        screen.click(R.id.signInForgotPassword)
        // The reset screen opens through a plain start, and its intent carries both the typed
        // e-mail and the bruxelles contract.
        val reset = starts(screen, ResetPasswordActivity::class.java.name, -1)
        assertEquals(EMAIL, reset.getEmail())
        assertEquals("bruxelles", reset.getContract())
    }

    @Test
    fun thePromptSaysWhatNeedsAnAccountThenOpensSignInOrSignUpForTheResult() {
        // The reset screen serves only as a host activity for the prompts.
        val host = launch(ResetPasswordActivity::class.java, Intent())
        val behavior = SignInBehavior(app).apply { contract = Contract() }
        // One prompt is built and shown for each UserEvent. The assertion expects five events,
        // each with its own description text.
        val prompts = UserEvent.values().map { SignInDialog(host, true, it, accounts, behavior).apply { show() } }
        val texts = prompts.map { it.findViewById<TextView>(R.id.dialogDescription)!!.text.toString() }
        assertEquals(5, texts.toSet().size)

        // The first prompt's sign-in button starts sign-in for 5000, and the second prompt's
        // create-account button starts sign-up for 10004.
        prompts[0].findViewById<View>(R.id.dialogSignInButton)!!.performClick()
        starts(host, SignInActivity::class.java.name, 5000)
        prompts[1].findViewById<View>(R.id.dialogCreateAccountButton)!!.performClick()
        starts(host, SIGN_UP, 10004)
    }

    @Test
    fun resetRequestKeepsATokenForTheEmailThenShowsTheVerifyStep() {
        val screen = resetScreen(Intent().setEmail(EMAIL))
        // Next requests a reset. The verify step then shows the e-mail, and the server is expected
        // to hold two reset tokens for that address.
        screen.click(R.id.nextButton)
        AppRun.idleUntil { screen.shown(R.id.resetPasswordVerifyStep) }
        assertEquals(EMAIL, screen.findViewById<TextView>(R.id.verifyEmail).text.toString())
        assertEquals(2, server.state()["tokens"].count { it["email"].asText() == EMAIL && it["kind"].asText() == "reset" })
    }

    @Test
    fun anInvalidEmailSendsNothing_anUnknownOneIsRefused() {
        val screen = resetScreen(Intent().setEmail("rider@"))
        // The invalid address is refused locally in a dialog. The unknown address reaches the
        // server and is refused, the screen stays on the e-mail step, and the token count is
        // expected to remain 3.
        screen.click(R.id.nextButton)
        assertTrue(dialog<VLSDialog>().views("Invalid e-mail").isNotEmpty())
        screen.input(R.id.emailInput).setValue("nobody@example.org")
        screen.click(R.id.nextButton)
        assertEquals("Password reset failed", alert()[0])
        assertTrue(screen.shown(R.id.resetPasswordEmailStep))
        assertEquals(3, server.state()["tokens"].size())
    }

    @Test
    fun theResetLinkLeadsToANewPasswordThatSignsIn() {
        val link = Uri.parse("https://links.vls-bruxelles.example.org/account/$EMAIL/reset?token=reset-7f3a")
        // A view intent with the reset link goes through the redirection screen, which must start
        // the reset screen. The test waits for that start, then launches the started intent.
        val redirect = launch(RedirectionActivity::class.java, Intent(Intent.ACTION_VIEW, link))
        AppRun.idleUntil { shadowOf(redirect).peekNextStartedActivity()?.component?.className == ResetPasswordActivity::class.java.name }
        val screen = resetScreen(shadowOf(redirect).nextStartedActivity)

        // A short password shows a dialog and clears the field. A valid password is stored on the
        // account once OK is pressed, and it then signs in.
        screen.input(R.id.passwordInput).setValue("pedal")
        screen.click(R.id.nextButton)
        dialog<VLSDialog>().dismiss()
        assertEquals("", screen.input(R.id.passwordInput).text)
        screen.input(R.id.passwordInput).setValue("pedal-2027")
        screen.click(R.id.nextButton)
        dialog<VLSDialog>().press("OK")
        finishedOk(screen)
        assertEquals("pedal-2027", account["password"].asText())

        finishedOk(signInScreen().submit(EMAIL, "pedal-2027"))
    }

    @Test
    fun theSelfCareCaseIsRecordedThenTheStepMoves_aRefusedOneMovesToo() {
        // A session id is set before the self-care reset, and the case is then recorded against
        // the account.
        accounts.sessionId = "b1c6f1d2-session"
        var screen = resetScreen(Intent().setEmail(EMAIL).setComeFromSelfcare(true))
        screen.click(R.id.nextButton)
        AppRun.idleUntil { screen.shown(R.id.resetPasswordVerifyStep) }
        assertEquals(ACCOUNT, server.state()["selfCareCases"][0]["accountId"].asText())

        // The second run uses a random user id, so the server answers 404. The screen still moves
        // to the verify step, and no second case is recorded.
        screen = resetScreen(Intent().setEmail(EMAIL).setComeFromSelfcare(true))
        accounts.userId = UUID.randomUUID()
        screen.click(R.id.nextButton)
        assertTrue(alert()[1].contains("404"))
        AppRun.idleUntil { screen.shown(R.id.resetPasswordVerifyStep) }
        assertEquals(1, server.state()["selfCareCases"].size())
    }

    @Test
    fun aSecondSignInScreenClosesAtOnce_aLaterOneOpens() {
        // While one sign-in screen is open, each further one finishes during create. After
        // closeAll, a new screen stays open, so destroying the first clears the flag.
        signInScreen()
        repeat(2) {
            val second = Robolectric.buildActivity(SignInActivity::class.java).create()
            assertTrue(second.get().isFinishing)
            second.destroy()
        }
        closeAll()
        assertFalse(signInScreen().isFinishing)
    }
}
