/*
 * Shows a prompt when a signed-out user tries an action that needs an account, with text chosen by
 * the UserEvent. Each of its two buttons dismisses it first. One asks the AccountManager to start
 * sign-in, passing withResult through. The other opens a migration question when the contract's
 * features enable migration, and otherwise goes straight to registration; that question opens the
 * migration login page on Yes and registration on No.
 */
package com.telmerio.vls.app.signin

import android.content.Context
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.vls.app.dialogs.UserEvent
import com.telmerio.vls.bruxelles.R
import config.SignInBehavior
import launcher.UriLauncher
import navigation.openRegistration

class SignInDialog(context: Context,
                   private val withResult: Boolean,
                   private val userEvent: UserEvent,
                   private val accountManager: AccountManager,
                   private val behavior: SignInBehavior) : VLSDialog(context) {

    init {
        setContentView(R.layout.dialog_signin)
        // Back presses and outside taps don't close it, so it ends through one of its buttons.
        setCancelable(false)

        setupContent()
    }

    private fun setupContent() {
        val productName = context.getString(R.string.product_name)
        // Used as an expression, the when must cover every UserEvent, so a new event needs its own
        // message here; only the free-bike and booking texts include the product name.
        setDescription(when (userEvent) {
            UserEvent.FREE_BIKE ->
                context.getString(R.string.you_are_not_connected_to_free_bike, productName)
            UserEvent.OPEN_PARK ->
                context.getString(R.string.you_are_not_connected_to_open_park)
            UserEvent.ADD_STATION_TO_FAVORITE ->
                context.getString(R.string.you_are_not_connected_to_add_station)
            UserEvent.ADD_PARK_TO_FAVORITE ->
                context.getString(R.string.you_are_not_connected_to_add_park)
            UserEvent.BOOK_BIKE ->
                context.getString(R.string.you_are_not_connected_to_book_bike, productName)
        })

        // The !! throws during construction if the layout lacks either button.
        findViewById<Button>(R.id.dialogSignInButton)!!.setOnClickListener(::onPositiveClick)
        findViewById<Button>(R.id.dialogCreateAccountButton)!!.setOnClickListener(::onMigrationClick)
    }

    // region clicks

    private fun onPositiveClick(view: View) {
        dismiss()

        // When the dialog's context is a ContextThemeWrapper, requestSignIn gets its base context
        // rather than the wrapper.
        if (context is ContextThemeWrapper) {
            (context as ContextThemeWrapper).baseContext.let {
                accountManager.requestSignIn(it, withResult)
            }
        } else {
            accountManager.requestSignIn(context, withResult)
        }
    }

    private fun onMigrationClick(view: View) {
        dismiss()

        if (behavior.contract.features.isMigrationEnabled) {
            // The path is appended with no separator, so baseUrl must end in a slash for this to
            // form "…/account/migration/login".
            showMigrationDialog("${behavior.baseUrl}account/migration/login")
        } else {
            startRegistration()
        }
    }

    // endregion

    private fun showMigrationDialog(url: String) {
        val productName = context.getString(R.string.product_name)
        val message = context.getString(R.string.dialog_do_you_have_a_subscription, productName)
        // Built from the dialog's context after the dialog itself was dismissed.
        VLSDialog.Builder(context).setMessage(message)
                .setNegativeButton(R.string.permission_dialog_no)
                .setPositiveButton(R.string.permission_dialog_yes)
                .setOnActionListener { action, _ ->
                    when (action) {
                        VLSDialog.Action.OK -> UriLauncher.launch(context, Uri.parse(url))
                        VLSDialog.Action.CANCEL -> startRegistration()
                        else -> Unit
                    }
                }
                .show()
    }

    private fun startRegistration() {
        // Called with no username, unlike SignInActivity, which passes the trimmed email field.
        context.openRegistration()
    }
}
