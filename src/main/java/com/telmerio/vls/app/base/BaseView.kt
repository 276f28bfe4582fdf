/*
 * Contract a screen implements for the base presenter, with default behaviour kept in a companion.
 * By default, prepare restores or initializes the screen, attachPresenter registers the presenter
 * as a lifecycle observer, and init and onNewExtras do nothing unless overridden.
 */
package com.telmerio.vls.app.base

import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import mvp.BasePresenter

interface BaseView {
    fun shouldListenConnectivity(): Boolean
    fun onConnected()
    fun showError(error: Throwable)
    fun isBehaviorShown(): Boolean
    fun prepare() = restoreOrInit(this)
    fun onBackPressed()
    fun canGoBack(): Boolean
    fun setLoggedIn(isLoggedIn: Boolean)
    fun showLoading()
    fun hideLoading()
    fun restoreState(state: Bundle?)
    fun runOnUiThread(action: Runnable)
    fun onDisconnect()
    fun isRestored(): Boolean

    /**
     * Binds the presenter to the owner's lifecycle.
     */
    fun attachPresenter(presenter: BasePresenter, owner: Any) = bindLifecycle(this, presenter, owner)

    /**
     * Runs once the base presenter exists.
     */
    fun init() = doNothing(this)

    /**
     * Receives the extras of a new intent that reached the screen.
     */
    fun onNewExtras(extras: Bundle?) = doNothing(this)

    companion object BaseViewDefaults {
        @JvmStatic
        fun doNothing(view: BaseView?) = Unit

        // Registers only when the owner is a LifecycleOwner and the presenter also observes
        // lifecycles; any other pair is silently ignored.
        @JvmStatic
        fun bindLifecycle(view: BaseView, receiver: BasePresenter, owner: Any) {
            when (owner) {
                is LifecycleOwner -> when (receiver) {
                    is LifecycleObserver -> owner.lifecycle.addObserver(receiver)
                    else -> Unit
                }
                else -> Unit
            }
        }

        // Only a view that is not yet restored gets a null restoreState and is marked logged in; a
        // restored view is left untouched.
        @JvmStatic
        fun restoreOrInit(view: BaseView) {
            when {
                !view.isRestored() -> {
                    view.restoreState(null)
                    view.setLoggedIn(true)
                }
                else -> Unit
            }
        }
    }
}
