package com.telmerio.vls.app.base

import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import mvp.Presenter

interface BaseView {
    fun shouldListenConnectivity(): Boolean
    fun onConnected()
    fun showError(error: Throwable)
    fun isBehaviorShown(): Boolean
    fun prepare()
    fun onBackPressed()
    fun canGoBack(): Boolean
    fun setLoggedIn(isLoggedIn: Boolean)
    fun showLoading()
    fun hideLoading()
    fun restoreState(state: Bundle?)
    fun runOnUiThread(action: Runnable)
    fun onDisconnect()
    fun isRestored(): Boolean

    companion object BaseViewDefaults {
        @JvmStatic
        fun doNothing(view: BaseView?) = Unit

        @JvmStatic
        fun bindLifecycle(view: BaseView, receiver: Presenter, owner: Any) {
            when (owner) {
                is LifecycleOwner -> when (receiver) {
                    is LifecycleObserver -> owner.lifecycle.a(receiver)
                    else -> Unit
                }
                else -> Unit
            }
        }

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
