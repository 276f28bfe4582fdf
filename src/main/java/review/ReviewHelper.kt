/*
 * Reads and writes one string in the private review preferences file. The preferences are fetched
 * from the application instance on each access. apply writes asynchronously, and
 * getReviewedVersion returns null until a version is stored.
 */
package review

import android.content.Context
import com.telmerio.vls.VLSApplication

/**
 * Keeps the app version for which the rider was last asked for a review.
 */
object ReviewHelper {
    private val preferences
        get() = VLSApplication.instance.getSharedPreferences("review", Context.MODE_PRIVATE)

    fun getReviewedVersion(): String? = preferences.getString(KEY_VERSION, null)

    fun setReviewedVersion(version: String) = preferences.edit().putString(KEY_VERSION, version).apply()

    private const val KEY_VERSION = "reviewed_version"
}
