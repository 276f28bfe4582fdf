/*
 * Names the keys of the default shared preferences; key() gives the stored string.
 */
package utils

/**
 * Keys of the app's default shared preferences.
 */
enum class PreferenceKeys(private val value: String) {
    /** The e-mail of the last sign-in. */
    LastEmail("last_email");

    fun key() = value
}
