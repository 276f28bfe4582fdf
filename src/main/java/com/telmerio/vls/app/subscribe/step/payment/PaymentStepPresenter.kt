/*
 * Drives the payment step of a subscription flow: it reads the current selection from
 * useCases.selectOffer and the most recent package from useCases.loadPackage, then pushes the
 * offer, subscriber, period, terms and payment details to the view. Because showSummary,
 * isCgauEnabled, isPaymentValid and createOrder all read lastResult, a package must have been
 * loaded before they run. The account, package and terms-download calls are observed on the main
 * thread and added to the shared CompositeDisposable. subscribe instead returns a Completable for
 * the caller to run, and an ON_STOP lifecycle event triggers disposeSubscriptions.
 */
package com.telmerio.vls.app.subscribe.step.payment

import account.GetAccount
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import choices.UserChoices
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitNetworkException
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.domain.model.Order
import com.telmerio.cyclocity.vls.domain.subscribe.SubscribeAction
import com.telmerio.vls.widget.stepper.StepException
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import offer.LoadPackage
import offer.SubscribeOffer
import paymentstep.PaymentStepContract
import paymentstep.PaymentStepUseCases
import paymentstep.PaymentStepView
import pricing.OfferPackage
import scheduling.SchedulerProvider
import config.SignInBehavior

class PaymentStepPresenter @Inject constructor(
    val view: PaymentStepView,
    val useCases: PaymentStepUseCases,
    val userChoices: UserChoices,
    private val behavior: SignInBehavior,
    private val schedulers: SchedulerProvider,
    private var action: SubscribeAction,
    private val comeFromSelfcare: Boolean,
) : PaymentStepContract, LifecycleEventObserver {

    override val disposables = CompositeDisposable()

    override fun showSummary() {
        val subscription = useCases.selectOffer.current()
        val pkg = useCases.loadPackage.lastResult()

        view.showOffer(subscription.offer())

        if (pkg.hasCgau())
            view.showCgau(pkg)
        else
            view.hideCgau()

        view.showSubscriber(subscription.subscriber())

        view.showPeriod(
            subscription.startDate(),
            subscription.endDate()
        )

        // A package with a nonzero amount gets full payment info; a free one shows badge-change
        // info under CHANGE_BADGE and free info otherwise, so amount 0.0 with CHANGE_BADGE calls
        // showChangeBadgeInfo.
        when {
            pkg.amount() != 0.0 -> {
                view.showPaymentInfo(
                    subscription.subscriber(),
                    subscription.offer(),
                    subscription.price(),
                    pkg
                )
            }
            action == SubscribeAction.CHANGE_BADGE -> view.showChangeBadgeInfo()
            else -> view.showFreeInfo()
        }
    }

    override fun loadAccount() {
        val id = useCases.selectOffer.current().subscriber().id

        // The loading indicator appears when the request is subscribed, and doFinally hides it
        // after either success or error.
        useCases.getAccount
            .execute(GetAccount.Params(id))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe(::onAccountLoadStarted)
            .doFinally(view::hideLoading)
            .subscribe(::onAccountLoaded, ::onAccountError)
            .addTo(disposables)
    }

    private fun onAccountLoadStarted(disposable: Disposable) {
        view.showLoading()
    }

    private fun onAccountError(throwable: Throwable) {
        view.showError(Error(throwable.message))
    }

    /**
     * The selection and package are read again at callback time rather than captured when the
     * request started, so they reflect whatever is current when the account arrives.
     */
    private fun onAccountLoaded(account: Account) {

        val subscription = useCases.selectOffer.current()
        val pkg = useCases.loadPackage.lastResult()

        view.showAccount(
            account,
            subscription.offer(),
            pkg
        )
    }

    override fun isCgauEnabled(): Boolean {
        return useCases.loadPackage.lastResult().hasCgau()
    }

    /**
     * The order pairs the selected offer's code and the loaded package id with the fleet supplied
     * by the sign-in behavior.
     */
    fun createOrder(): Order {

        val subscription = useCases.selectOffer.current()
        val pkg = useCases.loadPackage.lastResult()

        return Order(
            subscription.offer().code,
            pkg.id(),
            behavior.fleet()
        )
    }

    fun createPackageRequest(): LoadPackage.Params {
        return LoadPackage.Params(
            action,
            useCases.selectOffer.current(),
            userChoices
        )
    }

    /**
     * Errors go straight to the view's error dialog, while a successful load refreshes the terms
     * section and the package display.
     */
    override fun loadPackage() {
        useCases.loadPackage
            .execute(createPackageRequest())
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe(::onPackageLoadStarted)
            .doFinally(view::hidePackageLoading)
            .subscribe(::onPackageLoaded, view::showErrorDialog)
            .addTo(disposables)
    }

    private fun onPackageLoadStarted(disposable: Disposable) {
        view.showPackageLoading()
    }

    private fun onPackageLoaded(pkg: OfferPackage) {

        if (pkg.hasCgau()) {
            view.showCgau(pkg)
        }
        else
            view.hideCgau()

        view.showPackage(pkg)
    }

    override fun isPaymentValid(): Boolean {
        // A free package needs no payment details
        return if (useCases.loadPackage.lastResult().amount() != 0.0)
            view.isPaymentFormValid()
        else
            true
    }

    /**
     * If the payment is valid, call the API to subscribe a new offer.
     */
    override fun subscribe(): Completable {
        // An invalid form never reaches the API: the view shows a failure and the returned
        // Completable fails with StepException.Validation, leaving userChoices untouched.
        return if (!isPaymentValid()) {

            view.showFailure()
            Completable.error(StepException.Validation())
        }
        else {
            // These choices must be stored before subscribeOffer runs, because
            // createSubscribeRequest passes userChoices into the request params.
            userChoices.setPaymentMode(view.selectedPaymentMode())
            userChoices.setSddAccepted(view.isSddAccepted())

            subscribeOffer()
        }
    }

    /**
     * Call the API to subscribe a new offer.
     */
    private fun subscribeOffer(): Completable {
        // Nothing runs until the caller subscribes, and this chain is not added to disposables;
        // completion and error are reported to the view as side effects.
        return useCases.subscribeOffer
            .execute(createSubscribeRequest())
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe(::onSubscribeStarted)
            .doFinally(view::hideLoading)
            .doOnComplete(view::onSubscribeDone)
            .doOnError(::onSubscribeError)
    }

    fun createSubscribeRequest(): SubscribeOffer.Params {
        return SubscribeOffer.Params(
            action,
            useCases.selectOffer.current(),
            userChoices,
            comeFromSelfcare
        )
    }

    private fun onSubscribeStarted(disposable: Disposable) {
        view.showLoading()
    }

    /**
     * A domain Error is shown inline; every other throwable, RetrofitNetworkException included,
     * goes to the error dialog.
     */
    private fun onSubscribeError(throwable: Throwable) {

        when (throwable) {
            is Error -> {
                view.showError(throwable)
            }

            is RetrofitNetworkException -> view.showErrorDialog(throwable)

            else -> view.showErrorDialog(throwable)
        }
    }

    /**
     * The code is only recorded in userChoices, which the next package or subscribe request
     * carries along.
     */
    override fun applyPromoCode(promoCode: String) {
        userChoices.setPromoCode(promoCode)
    }

    override fun submitOrder() {
        view.sendOrder(createOrder())
    }

    private fun onCgauDownloadStarted(disposable: Disposable) {
        view.showDownloadProgress()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                disposeSubscriptions()
            }
            else -> {}
        }
    }

    /**
     * The terms document reference comes from the current selection; progress appears on subscribe
     * and doFinally calls hideLoading.
     */
    override fun downloadCgau() {

        val subscription = useCases.selectOffer.current()

        useCases.downloadCGAU
            .execute(subscription.cgau())
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe(::onCgauDownloadStarted)
            .doFinally(view::hideLoading)
            .subscribe(
                view::showCgauDocument,
                view::showErrorDialog
            )
            .addTo(disposables)
    }
}
