/*
 * Forwards only start and stop events, to onStart and onStop. onDestroy disposes both the main
 * disposables and every keyed group.
 */
package com.telmerio.vls.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import mvp.BasePresenter

/**
 * A presenter that follows its owner's lifecycle: started and stopped with it. Its subscriptions,
 * kept whole or by key, end in onDestroy.
 */
interface LifecycleAwarePresenter : BasePresenter, LifecycleEventObserver {

    /**
     * Groups subscriptions under any key, so one group can be disposed without touching the
     * others.
     */
    val disposablesByKey: MutableMap<Any, CompositeDisposable>

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }

    /**
     * onStateChanged sends ON_DESTROY to its empty branch, so the owner must call this method
     * itself.
     */
    fun onDestroy() {
        disposables.dispose()
        disposablesByKey.values.forEach { it.dispose() }
    }
}
