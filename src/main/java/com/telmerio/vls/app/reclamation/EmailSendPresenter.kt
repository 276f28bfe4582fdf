/*
 * Drives an email-sending screen. On lifecycle start it shows the mail subject held in mailData
 * and loads the current account, and on stop it disposes pending work. sendEmail submits the
 * user's MailBody together with the same mailData and the current account id. Both requests put
 * their subscriptions into the shared disposables container, so the stop event cancels whichever
 * one is still running.
 */
package com.telmerio.vls.app.reclamation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import ao.a_2
import ao.b_2
import app.intent.addTo
import base.AccountManager
import base.SchedulerProvider
import com.telmerio.cyclocity.vls.domain.model.email.SendMailData
import emailmodel.MailBody
import emailsend.EmailSendPresenterContract
import emailsend.EmailSendUseCases
import emailsend.EmailSendView
import emailusecases.LoadData
import emailusecases.SendEmail
import java.util.UUID
import javax.inject.Inject

class EmailSendPresenter @Inject constructor(
    val view: EmailSendView,
    private val mailData: SendMailData,
    private val accountManager: AccountManager,
    val useCases: EmailSendUseCases,
    private val schedulers: SchedulerProvider,
) :
    EmailSendPresenterContract, LifecycleEventObserver {

    /**
     * Shared by loadData and sendEmail, and cleared through dispose on ON_STOP.
     */
    override val disposables = a_2()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Each ON_START repeats the display and the account load, so returning to the screen
            // refreshes it.
            Lifecycle.Event.ON_START -> showMailData()
            Lifecycle.Event.ON_STOP -> dispose()
            else -> Unit
        }
    }

    override fun showMailData() {
        // Calls the view method that matches the concrete SendMailData kind, then always loads the
        // account data.
        when (mailData) {
            is SendMailData.Subscription -> view.showSubscription(mailData)
            is SendMailData.Trip -> view.showTrip(mailData)
            is SendMailData.Transaction -> view.showTransaction(mailData)
            is SendMailData.Park -> view.showPark(mailData)
        }
        loadData()
    }

    /**
     * On success the view first shows the success message and then receives onEmailSent; a failure
     * goes to showErrorDialog instead.
     */
    override fun sendEmail(mailBody: MailBody) {
        val disposable = useCases.sendEmail.execute(
            SendEmail.Params(getAccountId(), mailData, mailBody)
        )
            .q(schedulers.ui())
            .o(::showLoadingState)
            .j(view::hideLoading)
            .s(
                { showEmailSent(); view.onEmailSent() },
                view::showErrorDialog
            )
        disposable.addTo(disposables)
    }

    private fun loadData() {
        val disposable = useCases.loadData.execute(
            LoadData.Params(getAccountId())
        )
            .c0(schedulers.ui())
            .D(::showLoadingState)
            .v(view::hideLoading)
            .t0(
                view::showAccount,
                view::showLoadDataError
            )
        disposable.addTo(disposables)
    }

    /**
     * The cast throws if currentAccountId returns null or a value that is not a UUID, so both
     * requests need a signed-in account.
     */
    private fun getAccountId() = accountManager.currentAccountId() as UUID

    /**
     * The parameter is ignored; it is only there so the method reference fits the callback that
     * receives it.
     */
    private fun showLoadingState(disposable: b_2) {
        view.showLoading()
    }

    private fun showEmailSent() {
        view.showEmailSentSuccess()
    }
}
