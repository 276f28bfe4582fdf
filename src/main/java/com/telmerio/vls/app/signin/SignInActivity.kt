/*
 * Implements the sign-in screen as a passive view. Button clicks go to the injected presenter,
 * which calls back through the SignInView methods to read the fields, show progress, validation
 * messages or errors, and close the screen. A companion flag allows only one open instance: a
 * second one finishes inside onCreate before any layout or presenter is attached. On success, the
 * email and token go to the account framework's response carried by the launching intent, and the
 * email is saved for prefilling. The activity then closes with RESULT_OK, while results from the
 * screen started with request code 10004 either refresh the email field or close this screen too.
 */
package com.telmerio.vls.app.signin

import android.accounts.AccountAuthenticatorResponse
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import analytics.AnalyticsTracker
import app.intent.AuthNavigator
import app.intent.getEmail
import auth.LoginPayload
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.core.widget.ExtendedTextView
import com.telmerio.cyclocity.vls.core.widget.InputText
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint
import launcher.UriLauncher
import navigation.openEmailScreen
import navigation.openRegistration
import utils.PreferenceKeys
import validation.InputValidator
import javax.inject.Inject

@AndroidEntryPoint(BaseActivity::class)
class SignInActivity : Hilt_SignInActivity(), SignInView {

    /**
     * Set by Hilt injection; attachPresenter at the end of onCreate links it to this view.
     */
    @Inject lateinit var presenter: SignInPresenter

    /**
     * Created in onCreate before the duplicate check, so it exists even in an instance that closes
     * at once; showProgress and hideProgress reuse this one dialog.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * True only in an instance that found isActive already set; it keeps onDestroy from clearing
     * the flag that belongs to the open screen.
     */
    private var isDuplicate = false

    override fun finish() {
        super.finish()
        // Plays the same animation pair on closing that onCreate plays on opening.
        overridePendingTransition(R.anim.signin_activity_enter, R.anim.signin_activity_exit)
    }

    private fun setupListeners() {
        findViewById<InputText>(R.id.passwordInputText).setOnActionClickListener(::onPasswordToggleClick, false)
        findViewById<InputText>(R.id.passwordInputText).setOnActionLongClickListener(::onPasswordLongClick, false)
        findViewById<Button>(R.id.signInButton).setOnClickListener(::onSignInButtonClick)
        findViewById<ExtendedTextView>(R.id.signInEmailSubmit).setOnClickListener(::onEmailSubmitClick)
        findViewById<Button>(R.id.signInRegister).setOnClickListener(::onRegisterClick)
        findViewById<TextView>(R.id.signInForgotPassword).setOnClickListener(::onForgotPasswordClick)
    }

    // region Click

    private fun onPasswordToggleClick(view: View) {
        // Each tap flips the field between shown and masked text.
        findViewById<InputText>(R.id.passwordInputText).togglePasswordVisibility()
    }

    /**
     * Returning true consumes the long press; it always ends with the password masked, whatever
     * the toggle state was.
     */
    private fun onPasswordLongClick(view: View): Boolean {
        findViewById<InputText>(R.id.passwordInputText).hidePassword()
        return true
    }

    private fun onSignInButtonClick(view: View) {
        presenter.signIn()
    }

    private fun onEmailSubmitClick(view: View) {
        submitEmail()
    }

    private fun onRegisterClick(view: View) {
        presenter.register()
    }

    private fun onForgotPasswordClick(view: View) {
        presenter.forgotPassword()
    }

    // endregion

    private fun restoreFromIntent(intent: Intent?) {
        // Lets the presenter react to the returning flow before the email field is refilled from
        // the returned intent.
        presenter.onRegisterResult()
        loadEmailFromIntent(intent)
    }

    override fun cancelSignIn() {
        // RESULT_CANCELED lets the caller tell this apart from finishWithSuccess, which sets
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun showError(error: Throwable) {
        AndroidUtils.showErrorDialog(this, error).setTitle(R.string.connect_account_fail_title)
    }

    override fun showProgress() {
        progressDialog.setMessage(getString(R.string.connect_account_signing_in))
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.dismiss()
    }

    /**
     * Builds one message with a line per failing field, and an empty field reports "required"
     * without running the format check. For example, an empty email and a password failing
     * isValidPassword give two lines, and the password gets masked.
     */
    override fun validateCredentials(email: String, password: String) {
        val message = StringBuilder()
        if (email.isEmpty()) {
            message.append(getString(R.string.mail_check_required)).append('\n')
        } else if (!InputValidator.isValidEmail(email)) {
            message.append(getString(R.string.mail_check_invalid)).append('\n')
        }

        if (password.isEmpty()) {
            message.append(getString(R.string.password_check_required)).append('\n')
        } else if (!InputValidator.isValidPassword(password)) {
            message.append(getString(R.string.password_check_invalid)).append('\n')

            // Only the format-failure branch masks the password field.
            findViewById<InputText>(R.id.passwordInputText).hidePassword()
        }

        AndroidUtils.showMessage(this, message)
                .setTitle(R.string.connect_account_fail_title)
    }

    /**
     * Writes to the default shared preferences under LastEmail, which prefillEmail reads back; a
     * null email removes the stored value.
     */
    fun saveEmail(email: String?) {
        PreferenceManager.getDefaultSharedPreferences(this).edit {
            putString(PreferenceKeys.LastEmail.key(), email)
        }
    }

    override fun prefillEmail() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The intent's email takes priority, and the last saved email is only the fallback; with
        // neither, the field gets null.
        val email = getIntent().getEmail()
                ?: prefs.getString(PreferenceKeys.LastEmail.key(), null)

        findViewById<InputText>(R.id.emailInputText).setValue(email)
    }

    override fun onLoginSuccess(payload: LoginPayload) {
        AnalyticsTracker.trackEvent(getTracker(), "Visite", "Action", "Login")
        val bundle = Bundle()
        // These literal keys are the values of the AccountManager constants KEY_ACCOUNT_NAME,
        // KEY_ACCOUNT_TYPE and KEY_AUTHTOKEN.
        bundle.putString("authAccount", payload.email)
        bundle.putString("accountType", getString(R.string.authenticator_account_type))
        bundle.putString("authtoken", payload.token)

        // The activity result itself carries no data, so the email and token reach the account
        // framework only through this call.
        setAccountAuthenticatorResult(bundle)

        saveEmail(payload.email)
        finishWithSuccess()
    }

    override fun showRegisterDeviceError(error: Throwable) {
        // A failed device registration still ends as a success, through the dialog's callback
        // rather than immediately.
        AndroidUtils.showErrorDialog(this, error) { finishWithSuccess() }
    }

    /**
     * Hands the result to the account framework's request that started this screen, if one did.
     */
    private fun setAccountAuthenticatorResult(result: Bundle) {
        intent.getParcelableExtra<AccountAuthenticatorResponse>(android.accounts.AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
                ?.onResult(result)
    }

    override fun openResetPassword(email: String, contract: String) {
        AuthNavigator.navigateToResetPassword(this, email, contract)
    }

    override fun restoreState(state: Bundle?) {}

    private fun loadEmailFromIntent(intent: Intent?) {
        // A null intent leaves the field untouched.
        intent?.let {
            findViewById<InputText>(R.id.emailInputText).setValue(intent.getEmail())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10004 is handled; any other request or result code has no effect.
        when (requestCode) {
            10004 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        restoreFromIntent(data)
                    }
                    // Result code 6 refills the email field, then passes 6 on to this screen's own
                    // caller and closes.
                    6 -> {
                        loadEmailFromIntent(data)
                        setResult(6)
                        finish()
                    }
                    // Result code 7 also notifies the presenter through restoreFromIntent, yet it
                    // reports 6 upward just like the case above.
                    7 -> {
                        restoreFromIntent(data)
                        setResult(6)
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs for every instance, a duplicate included, since the duplicate check comes later.
        overridePendingTransition(R.anim.signin_activity_enter, R.anim.signin_activity_exit)
        super.onCreate(savedInstanceState)

        progressDialog = AndroidUtils.createProgressDialog(this, R.string.loading)

        // For example, a second launch while the first screen is open sees isActive set, marks
        // itself a duplicate and finishes with no layout, listeners or presenter.
        if (isActive) {
            isDuplicate = true
            finish()
            return
        } else {
            isActive = true
        }
        setContentView(R.layout.activity_signin)

        setupListeners()
        // Attached last, once the layout exists, because the view methods the presenter calls look
        // up views in it.
        attachPresenter(presenter, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag lets a later launch open a new sign-in screen; a duplicate that closed
        // at once leaves it to the screen that set it.
        if (!isDuplicate) isActive = false
    }

    override fun showMigrationDialog(migrationUrl: String) {
        // Yes opens migrationUrl, and No opens registration with the trimmed email field as the
        // username.
        VLSDialog.Builder(this).setMessage(getString(R.string.dialog_do_you_have_a_subscription, getString(R.string.product_name)))
                .setNegativeButton(R.string.permission_dialog_no)
                .setPositiveButton(R.string.permission_dialog_yes)
                .setOnActionListener { action, _ ->
                    when (action) {
                        VLSDialog.Action.OK -> UriLauncher.launch(this, Uri.parse(migrationUrl))
                        VLSDialog.Action.CANCEL -> {
                            val username = this@SignInActivity.findViewById<InputText>(R.id.emailInputText).text.trim()
                            this@SignInActivity.openRegistration(username)
                        }
                        else -> Unit
                    }
                }
                .show()
    }

    override fun finishWithSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // hide the keyboard when a view has focus
        val v = this.currentFocus
        // Runs on every touch before normal dispatch and never consumes it, because the result
        // from super is returned unchanged.
        if (v != null) {
            val inputManager: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Only the keyboard is hidden; the view keeps its focus.
            inputManager.hideSoftInputFromWindow(v.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    fun submitEmail() {
        // The email is trimmed before it is handed to openEmailScreen.
        val username = findViewById<InputText>(R.id.emailInputText).text.trim()
        openEmailScreen(username)
    }

    override fun showRegistration() {
        val username = findViewById<InputText>(R.id.emailInputText).text.trim()
        openRegistration(username)
    }

    override fun getPassword(): String {
        // Returned untrimmed, unlike getEmail, so spaces inside a password are kept.
        return findViewById<InputText>(R.id.passwordInputText).text
    }

    override fun getEmail(): String {
        // Trimmed so that spaces around the address don't fail validation or sign-in.
        return findViewById<InputText>(R.id.emailInputText).text.trim()
    }

    companion object {
        // Set while an instance is open, so that a second one closes right away.
        private var isActive = false
    }
}
