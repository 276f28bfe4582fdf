/*
 * Drives the bike report form: it reads field values from the view only when an action is
 * triggered, validates them and runs the send or geocode use case. Each request is observed on the
 * main-thread scheduler, shows loading when subscribed, hides it after success or error, and is
 * added to disposables. As a LifecycleEventObserver it forwards ON_START and ON_STOP to onStart
 * and onStop and ignores other events.
 */
package com.telmerio.vls.app.cab

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import com.telmerio.cyclocity.vls.core.domain.model.cab.LocalisationCode
import com.telmerio.cyclocity.vls.domain.cab.usecase.SendCABUseCase
import contract.CABPresenterContract
import contract.CABUseCases
import contract.CABView
import io.reactivex.rxkotlin.addTo
import results.ProcessResult
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import scheduling.SchedulerProvider

import java.util.UUID

import javax.inject.Inject

class CABPresenter @Inject constructor(override val view: CABView,
                                       override val useCases: CABUseCases,
                                       private val accountManager: AccountManager,
                                       private val schedulers: SchedulerProvider,
                                       private val comeFromSelfcare: Boolean) :
        CABPresenterContract,
        LifecycleEventObserver {

    /**
     * Collects every subscription made by sendCAB and useMyLocation.
     */
    override val disposables = CompositeDisposable()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP  -> onStop()
            else                     -> Unit
        }
    }

    override fun sendCAB() {
        // The cast throws if userId is null or not a UUID, before any field is validated.
        SendCABUseCase.Params(
                userID = accountManager.userId as UUID,
                bikeNumber = view.getBikeNumber(),
                address = view.getAddress(),
                switchBike = view.isSwitchChecked(),
                locationCode = view.getLocalisationCode(),
                comment = view.getComment(),
                sendFromSelfCare = comeFromSelfcare).let {
            // A send needs both a complete address and a parsed bike number; for example, bike
            // field "abc" gives null and no request is made.
            if (it.address.isComplete() && it.bikeNumber != null) {
                useCases.sendCAB.execute(it)
                        .observeOn(schedulers.mainThreadScheduler)
                        .doOnSubscribe(::showLoadingOnSend)
                        .doAfterTerminate { view.hideLoading() }
                        .subscribe(::onSendResult, ::onSendError)
                        .addTo(disposables)
            }
            else {
                view.showRequiredFieldsError()
            }
        }
    }

    override fun useMyLocation() {
        // With location off, the user is sent to settings and nothing is geocoded; they must tap
        // again after enabling it.
        if (!view.isLocationEnabled()) {
            view.openLocationSettings()
        } else {
            // getMyLocation is only assembled here; the permission prompt and the location request
            // start when this chain subscribes.
            useCases.geocodeLocation.execute(view.getMyLocation())
                    .observeOn(schedulers.mainThreadScheduler)
                    .doOnSubscribe(::showLoadingOnGeocode)
                    .doAfterTerminate { view.hideLoading() }
                    .subscribe({ view.showAddress(it) }, { view.showGeocodeLocationError(it) })
                    .addTo(disposables)
        }
    }

    /**
     * A result carrying an error gets the generic send message, while thrown errors go through
     * onSendError.
     */
    private fun onSendResult(result: ProcessResult) = if (!result.hasError()) {
        view.showSendCABSuccess()
    } else {
        view.showSendError()
    }

    /**
     * Only GeocodeAddress failures get the address-specific message; every other throwable falls
     * back to view.showError.
     */
    private fun onSendError(error: Throwable) = if (error is SendCABUseCase.Error.GeocodeAddress) {
        view.showGeocodeError(error)
    } else {
        view.showError(error)
    }

    private fun showLoadingOnGeocode(disposable: Disposable) = view.showLoading()

    private fun showLoadingOnSend(disposable: Disposable) = view.showLoading()

    /**
     * Intentionally does nothing on ON_START.
     */
    override fun onStart() {}
}
