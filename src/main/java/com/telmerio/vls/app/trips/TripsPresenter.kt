/*
 * Loads the signed-in user's trips and forwards the outcome to TripsView, showing loading while
 * the request runs. Subscriptions are collected in disposables, and a lifecycle ON_STOP event
 * makes the presenter call onStop.
 */
package com.telmerio.vls.app.trips

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import tripsdomain.LoadTripsUseCase
import javax.inject.Inject

class TripsPresenter @Inject constructor(
    private val view: TripsView,
    private val useCases: LoadTripsProvider,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider
) : TripsPresenterContract, LifecycleEventObserver {

    override val disposables = CompositeDisposable()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) onStop()
    }

    override fun loadTrips() {
        // With no user id there is no request and no loading indicator.
        val userId = accountManager.userId ?: return
        // Results and errors are delivered on the main-thread scheduler. showLoading runs at
        // subscription, on the calling thread, and doFinally hides loading after success, error or
        // disposal. Each call adds a separate subscription to disposables.
        useCases.loadTrips
            .execute(LoadTripsUseCase.Params(userId))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showLoading() }
            .doFinally(view::hideLoading)
            .subscribe(view::showTrips, view::showErrorDialog)
            .addTo(disposables)
    }
}
