/*
 * All state lives in the private "account" preferences file and is read on each access, so it
 * lasts across process starts. Signing in takes two steps: saveSession stores a pending token and
 * e-mail, then bindAccount moves them to the session keys along with the account id. The login
 * screen is started by class name, from an activity, a fragment or any context.
 */
package com.telmerio.cyclocity.vls.core.authenticator

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import auth.LoginPayload
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.ref.WeakReference
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the signed-in session and its account id, kept across starts, and starts the login.
 */
@Singleton
class AccountManager @Inject constructor(@ApplicationContext context: Context) {

    /**
     * apply writes to disk in the background but updates the in-memory values at once, so a read
     * right after a set sees the new value.
     */
    private val preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    /**
     * A weak reference, so holding it does not keep a closed screen in memory.
     */
    private var attached: WeakReference<Activity>? = null

    /**
     * Setting null stores null, which SharedPreferences treats as removing the key.
     */
    var sessionId: String?
        get() = preferences.getString(KEY_SESSION, null)
        set(value) = preferences.edit().putString(KEY_SESSION, value).apply()

    /**
     * Kept as text, and a stored value that is not a UUID makes fromString throw.
     */
    var userId: UUID?
        get() = preferences.getString(KEY_USER_ID, null)?.let(UUID::fromString)
        set(value) = preferences.edit().putString(KEY_USER_ID, value?.toString()).apply()

    var userName: String?
        get() = preferences.getString(KEY_USER_NAME, null)
        set(value) = preferences.edit().putString(KEY_USER_NAME, value).apply()

    /**
     * Each read builds a new Account that holds only the id, or returns null when no one is signed
     * in.
     */
    val account: Account?
        get() = userId?.let(::Account)

    /** Whether the rider lets the app turn Bluetooth on for the bike's lock. */
    fun setBluetoothEnabled(enabled: Boolean) = preferences.edit().putBoolean(KEY_BLUETOOTH, enabled).apply()

    /** Whether the bike's lock is reached over Bluetooth. */
    fun setVlsActive(active: Boolean) = preferences.edit().putBoolean(KEY_VLS_ACTIVE, active).apply()

    fun isVlsActive() = preferences.getBoolean(KEY_VLS_ACTIVE, false)

    /**
     * Keeps a session that the back end opened, pending until [bindAccount] gives its account.
     */
    fun saveSession(payload: LoginPayload) {
        // Written to the pending keys, so sessionId and userName keep their values until
        // bindAccount.
        preferences.edit().putString(KEY_PENDING_SESSION, payload.token).putString(KEY_PENDING_NAME, payload.email).apply()
    }

    fun pendingSessionId(): String? = preferences.getString(KEY_PENDING_SESSION, null)

    /** Signs in with the pending session, on the account [accountId]. */
    fun bindAccount(accountId: UUID) {
        // The pending values are read before they are removed below; with no pending session,
        // sessionId becomes null while userId still takes accountId.
        sessionId = pendingSessionId()
        userName = preferences.getString(KEY_PENDING_NAME, null)
        userId = accountId
        preferences.edit().remove(KEY_PENDING_SESSION).remove(KEY_PENDING_NAME).apply()
    }

    /** Drops the pending session [sessionId]. */
    fun clearSession(sessionId: String) {
        // Only a matching id clears, so an older session's id leaves a newer pending one in place.
        if (pendingSessionId() == sessionId) preferences.edit().remove(KEY_PENDING_SESSION).remove(KEY_PENDING_NAME).apply()
    }

    /** Signs out: the session and its account are dropped. */
    fun clearSession() {
        // The pending keys and the Bluetooth and VLS flags are kept.
        preferences.edit().remove(KEY_SESSION).remove(KEY_USER_ID).remove(KEY_USER_NAME).apply()
    }

    fun markMailRedefined() {
        preferences.edit().putBoolean(KEY_MAIL_REDEFINED, true).apply()
    }

    /**
     * Keeps the screen in front; detaching another screen leaves it attached.
     */
    fun attach(activity: Activity) {
        attached = WeakReference(activity)
    }

    fun detach(activity: Activity) {
        if (attached?.get() === activity) attached = null
    }

    fun requestLogin(activity: Activity) {
        activity.startActivityForResult(loginIntent(activity), REQUEST_LOGIN)
    }

    fun requestLoginFromFragment(fragment: Fragment) {
        fragment.startActivityForResult(loginIntent(fragment.requireContext()), REQUEST_LOGIN)
    }

    /** Opens the sign-in screen; from an activity and [withResult], for [REQUEST_LOGIN]'s result. */
    fun requestSignIn(context: Context, withResult: Boolean) {
        val intent = loginIntent(context)
        // startActivityForResult exists only on an Activity; from any other context the screen
        // opens with no result.
        if (context is Activity && withResult) context.startActivityForResult(intent, REQUEST_LOGIN)
        else context.startActivity(if (context is Activity) intent else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Started by class name, so this module needs no reference to that class, and a wrong name
     * fails only when the screen starts.
     */
    private fun loginIntent(context: Context) = Intent().setClassName(context, LOGIN_ACTIVITY)

    companion object {
        /** The screens forward this request code's result to their base presenter. */
        const val REQUEST_LOGIN = 5000
        private const val LOGIN_ACTIVITY = "com.telmerio.vls.app.signin.SignInActivity"
        // Renaming a key loses the value stored under the old name.
        private const val KEY_SESSION = "session_id"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_BLUETOOTH = "bluetooth_enabled"
        private const val KEY_VLS_ACTIVE = "vls_active"
        private const val KEY_PENDING_SESSION = "pending_session_id"
        private const val KEY_PENDING_NAME = "pending_user_name"
        private const val KEY_MAIL_REDEFINED = "mail_redefined"
    }
}
