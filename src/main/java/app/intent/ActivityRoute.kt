/*
 * Stores and reads the starting activity's Class under one private key, so only this pair agrees
 * on it; the reader returns null when it was never set.
 */
package app.intent

import android.content.Intent

/**
 * Records in an intent which screen started it.
 */
object ActivityRoute {
    private const val EXTRA_ACTIVITY_ROUTE = "EXTRA_ACTIVITY_ROUTE"

    fun setActivityClass(intent: Intent, origin: Class<*>): Intent = intent.putExtra(EXTRA_ACTIVITY_ROUTE, origin)

    fun getActivityClass(intent: Intent) = intent.getSerializableExtra(EXTRA_ACTIVITY_ROUTE) as Class<*>?
}
