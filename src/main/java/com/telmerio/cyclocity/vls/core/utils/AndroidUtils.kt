/*
 * Gathers the dialogs, toasts and device checks that the screens call with a Context or an
 * Activity. Every error display goes through messageOf, which turns the exceptions made by
 * ErrorMappingCallAdapterFactory into text for the rider, so a failed back-end call reads the same
 * on every screen. The dialogs are shown at once and returned, so the caller can dismiss them.
 * Like all Android UI work, they must be called on the main thread.
 */
package com.telmerio.cyclocity.vls.core.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitNetworkException
import com.telmerio.vls.bruxelles.R

/**
 * Dialogs and device checks shared by the screens.
 */
object AndroidUtils {

    /**
     * Back press and outside touches can't cancel it, so the caller must dismiss it when its work
     * ends, on success and on failure alike. It is built but not shown; the caller calls show.
     */
    fun createProgressDialog(context: Context, @StringRes message: Int): ProgressDialog =
        ProgressDialog(context).apply {
            setMessage(context.getString(message))
            setCancelable(false)
        }

    /**
     * Shows the error's message; [onDismiss] runs once the dialog is gone.
     */
    fun showErrorDialog(context: Context, error: Throwable, onDismiss: () -> Unit): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.error_title)
            .setMessage(messageOf(context, error))
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss() }
            .show()

    /**
     * The same error dialog, with a dismiss callback that does nothing.
     */
    fun showErrorDialog(context: Context, error: Throwable): AlertDialog = showErrorDialog(context, error) {}

    fun showMessage(context: Context, message: CharSequence): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()

    /** [onOk] runs when the rider confirms. It has a title, which the caller may set. */
    fun showDialog(context: Context, @StringRes message: Int, onOk: () -> Unit): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .show()

    fun showToast(context: Context, message: CharSequence) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showAlertDialog(context: Context, title: CharSequence, message: CharSequence): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()

    /**
     * Both showError overloads take an Activity only to pass it on as the Context.
     */
    fun showError(activity: Activity, error: Throwable) {
        showErrorDialog(activity, error)
    }

    fun showError(activity: Activity, error: Throwable, onDismiss: () -> Unit) {
        showErrorDialog(activity, error, onDismiss)
    }

    /**
     * The only dialog here with no title.
     */
    fun showAlertDialog(activity: Activity, @StringRes message: Int): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()

    /**
     * A LinearLayoutManager with no other argument lays the items out in one vertical list.
     */
    fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    /**
     * Any view in the same window works, since only its window token is used.
     */
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Unlike the CharSequence overload, this one shows a long toast, not a dialog.
     */
    fun showMessage(context: Context, @StringRes message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * activeNetworkInfo is deprecated, hence the suppression. It is null when there is no default
     * network, and the == true turns that null into false.
     */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected == true
    }

    /**
     * A RetrofitApiException fills its HTTP status into error_server, so a 409 puts 409 into that
     * text. Any other exception shows its own message, and error_unknown covers a null message.
     */
    fun messageOf(context: Context, error: Throwable): String = when (error) {
        is RetrofitNetworkException -> context.getString(R.string.error_network)
        is RetrofitApiException -> context.getString(R.string.error_server, error.code)
        else -> error.message ?: context.getString(R.string.error_unknown)
    }
}
