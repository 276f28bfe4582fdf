/*
 * Builds the sign-up intent and starts it either for a result from the nearest activity or as a
 * new task. openRegistration unwraps the context chain to find that activity. signUp names the
 * screen by class name, records the origin context's class through ActivityRoute, and attaches the
 * e-mail.
 */
package navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import app.intent.ActivityRoute
import app.intent.AuthNavigator
import app.intent.setEmail

/** The request code of the registration, which answers the screen that opened it. */
const val REQUEST_REGISTRATION = 10004

/**
 * Opens the sign-up screen, [email] filled in; from a context on an activity, for its result.
 */
fun Context.openRegistration(email: String? = null) {
    // Walks the ContextWrapper chain through baseContext until a non-wrapper yields null; for
    // example, a theme wrapper around an Activity resolves to that Activity.
    val activity = generateSequence(this) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } as Activity?
    val intent = signUp(activity ?: this, email)
    // Only an activity can receive the result. Starting an activity from a non-activity context
    // needs FLAG_ACTIVITY_NEW_TASK, and no result comes back that way.
    if (activity != null) activity.startActivityForResult(intent, REQUEST_REGISTRATION)
    else startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Opens the sign-up screen on its e-mail step, [email] filled in. */
fun Activity.openEmailScreen(email: String) {
    startActivity(signUp(this, email))
}

private fun signUp(origin: Context, email: String?) =
    ActivityRoute.setActivityClass(Intent().setClassName(origin, AuthNavigator.SIGN_UP_ACTIVITY), origin.javaClass).setEmail(email)
