/*
 * Runs the sponsorship request for an email and routes the outcome to the view. submitEmail
 * subscribes to the use case and delivers results on the main thread. It shows loading on
 * subscribe and hides it when the stream ends or is disposed, and the subscription joins
 * disposables. A ProcessResult that has an error is wrapped in Error and sent down the same error
 * path as a thrown exception.
 */
package com.telmerio.vls.app.account.sponsorship

import com.telmerio.cyclocity.vls.core.domain.model.Error
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import results.ProcessResult
import scheduling.SchedulerProvider
import usecase.CreateSponsorship
import javax.inject.Inject

class SponsorshipPresenterImpl @Inject constructor(
    override val view: SponsorshipView,
    override val useCases: SponsorshipUseCases,
    private val schedulers: SchedulerProvider,
) : SponsorshipPresenter {

    override val disposables = CompositeDisposable()

    override fun submitEmail(email: String) {
        useCases.createSponsorship.execute(CreateSponsorship.Params(email))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { d -> onSubmitStarted(d) }
            .doFinally { view.hideLoading() }
            .subscribe(::handleCreateResult, view::showCreateSponsorshipError)
            .addTo(disposables)
    }

    private fun onSubmitStarted(d: Disposable) {
        view.showLoading()
    }


    private fun handleCreateResult(result: ProcessResult) {
        if (result.hasError()) view.showCreateSponsorshipError(Error(result.errorMessage()))
        else view.showSuccess()
    }

}
