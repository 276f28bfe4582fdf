/*
 * Every path ends in origin.startActivity. navigateToHome is navigateTo with tab 0, a fresh Intent
 * and a cleared task. Sign-up and reset screens are reached through route, which tags the intent
 * with the caller's class.
 */
package app.intent

import android.app.Activity
import android.content.Intent
import com.telmerio.vls.app.navigation.NavigationActivity

/**
 * Opens the home and the account screens. The sign-up and password-reset screens are named by
 * class name, with the screen that opens them recorded (ActivityRoute).
 */
object AuthNavigator {
    const val EXTRA_REGISTERED = "EXTRA_REGISTERED"
    const val SIGN_UP_ACTIVITY = "com.telmerio.vls.app.signup.SignUpActivity"
    private const val RESET_PASSWORD_ACTIVITY = "com.telmerio.vls.app.account.reset.ResetPasswordActivity"

    /** The home on its default tab, in place of the screens that were open. */
    fun navigateToHome(origin: Activity) = navigateTo(origin, 0, clearStack = true, intent = Intent())

    /** The home on the tab [destinationId], with the extras of [intent]. */
    fun navigateTo(origin: Activity, destinationId: Int, clearStack: Boolean, intent: Intent) {
        // setClass overwrites any target already on the passed intent and keeps its extras, so
        // callers can preload extras before calling.
        intent.setClass(origin, NavigationActivity::class.java).setSelectedNavigationItem(destinationId)
        // NEW_TASK with CLEAR_TASK ends every activity in the task before the home starts, so back
        // from the home leaves the app.
        if (clearStack) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        origin.startActivity(intent)
    }

    fun navigateToRegistration(origin: Activity, registered: Boolean) {
        // The flag goes under the public EXTRA_REGISTERED constant, which the opened screen reads
        // by the same name.
        origin.startActivity(route(origin, SIGN_UP_ACTIVITY).putExtra(EXTRA_REGISTERED, registered))
    }

    /**
     * A null email or contract is still written, as a null extra under its key.
     */
    fun navigateToResetPassword(origin: Activity, email: String?, contract: String? = null) {
        origin.startActivity(route(origin, RESET_PASSWORD_ACTIVITY).setEmail(email).setContract(contract))
    }

    /**
     * A class named by string is only checked at startActivity, where a wrong name throws
     * ActivityNotFoundException.
     */
    private fun route(origin: Activity, target: String) =
        ActivityRoute.setActivityClass(Intent().setClassName(origin, target), origin.javaClass)
}
