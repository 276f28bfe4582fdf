/*
 * Presenter for the trip-defects screen that runs the load and create-defect use cases as Rx
 * streams, observes their results on the main-thread scheduler and reports them to the view. Every
 * subscription is added to one CompositeDisposable.
 */
package com.telmerio.vls.app.trips.defects

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import scheduling.SchedulerProvider
import defectsdomain.CreateDefectUseCase
import io.reactivex.rxkotlin.addTo
import tripdefects.TripDefectsPresenterContract
import tripdefects.TripDefectsUseCases
import tripdefects.TripDefectsView
import javax.inject.Inject
import java.util.UUID

class TripDefectsPresenter @Inject constructor(
        override val view: TripDefectsView,
        override val useCases: TripDefectsUseCases,
        private val accountManager: AccountManager,
        private val schedulers: SchedulerProvider
) : TripDefectsPresenterContract, LifecycleEventObserver {

    override val disposables = CompositeDisposable()

    /**
     * Only start and stop events are forwarded, and all other lifecycle events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }

    override fun submitDefect(defectId: Long, bikeBlocking: Boolean) {
        // The cast throws if the account manager's user id is not a UUID.
        val userId: UUID = accountManager.userId as UUID
        // Mixes the arguments passed in with the view's current selection, comment and checkbox
        // state, so the view must still exist when this runs.
        val input = CreateDefectUseCase.CreateDefectInput(userId, defectId, view.getSelectedDefect(), view.getComment(), view.isBikeBlockingChecked(), bikeBlocking)
        useCases.createDefect
                .execute(input)
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe { view.showLoading() }
                .doFinally { view.hideCreateLoading() }
                .subscribe({
                    // Reports the defect taken from the input, not a value from the use case
                    // result.
                    view.onDefectSubmitted(input.defect)
                }, { view.showCreateDefectError(it) })
                .addTo(disposables)
    }

    override fun loadDefects(defectId: Long) {
        useCases.loadData
                .execute(defectId)
                .observeOn(schedulers.mainThreadScheduler)
                .doOnSubscribe { view.hideLoading() }
                .subscribe({
                    view.showDefects(it)
                }, {
                    view.showLoadDataError(it)
                }).addTo(disposables)
    }

    // Nothing to do when the lifecycle starts
    override fun onStart() {}
}
