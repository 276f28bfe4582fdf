package com.telmerio.vls.app.account.sponsorship

import com.telmerio.cyclocity.vls.core.domain.model.Error
import extensions.addTo
import model.InviteFriendResult
import mvp.SchedulerProvider
import usecase.CreateSponsorship
import javax.inject.Inject

class SponsorshipPresenterImpl @Inject constructor(
    override val view: SponsorshipView,
    override val useCases: SponsorshipUseCases,
    private val schedulers: SchedulerProvider,
) : SponsorshipPresenter {

    private val disposables = ao.a_2()

    override fun getDisposables(): ao.a_2 = disposables

    override fun submitEmail(email: String) {
        useCases.createSponsorship.execute(CreateSponsorship.Params(email))
            .c0(schedulers.io())
            .D { d -> onSubmitStarted(d) }
            .v { view.hideLoading() }
            .t0(::handleCreateResult, view::showCreateSponsorshipError)
            .addTo(disposables)
    }

    private fun onSubmitStarted(d: ao.b_2) {
        view.showLoading()
    }


    /**
     * A result that carries an error goes down the same path as a thrown failure, wrapped in Error
     * with the result's message, so the view handles both alike.
     */
    private fun handleCreateResult(result: InviteFriendResult) {
        if (result.hasError()) view.showCreateSponsorshipError(Error(result.errorMessage()))
        else view.showSuccess()
    }

}
