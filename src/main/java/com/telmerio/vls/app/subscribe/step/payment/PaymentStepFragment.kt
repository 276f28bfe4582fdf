/*
 * Shows the payment step and forwards every user action to the injected presenter, which calls
 * back through PaymentStepView. Loading starts in onViewCreated with loadPackage. Each showPackage
 * then asks for the summary and the account, so a promo code that reloads the package refreshes
 * everything after it. Card orders are paid through CardCheckout. The stepper's validate button
 * runs validateStep, whose success ends in onSubscribeDone closing the activity with RESULT_OK.
 */
package com.telmerio.vls.app.subscribe.step.payment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import choices.UserChoices
import checkout.CardCheckout
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.domain.model.Order
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.widget.stepper.StepLifecycle
import com.telmerio.vls.widget.stepper.StepValidation
import com.telmerio.vls.widget.stepper.StepperView
import dagger.hilt.android.AndroidEntryPoint
import documentitems.DocumentItem
import formatting.TransactionFormatter
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import launcher.UriLauncher
import paymentstep.PaymentStepContract
import paymentstep.PaymentStepView
import pricing.OfferPackage
import views.setVisible
import java.util.Date
import javax.inject.Inject

/**
 * The subscribe flow's last step: the summary, the price (promo code applied), the terms of use,
 * the payment (card order or direct debit), then the subscription.
 */
@AndroidEntryPoint(BaseFragment::class)
class PaymentStepFragment : Hilt_PaymentStepFragment(), PaymentStepView {

    @Inject
    lateinit var presenter: PaymentStepContract

    @Inject
    lateinit var checkout: CardCheckout

    /**
     * Looks the view up on each call; requireView throws if called before onCreateView or after
     * the view is destroyed.
     */
    private fun text(id: Int) = requireView().findViewById<TextView>(id)

    private fun show(id: Int, shown: Boolean) = requireView().findViewById<View>(id).setVisible(shown)

    private fun money(amount: Double) = getString(R.string.subscribe_amount, amount)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is attached in onAttach, before the view exists, so it is bound before any
        // listener set in onViewCreated can call it.
        attachPresenter(presenter, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.subscribe_payment_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The promo code is applied first, then the package is reloaded so the new price shows.
        text(R.id.applyPromoButton).setOnClickListener {
            presenter.applyPromoCode(text(R.id.promoCode).text.toString())
            presenter.loadPackage()
        }
        text(R.id.cgauButton).setOnClickListener { presenter.downloadCgau() }
        text(R.id.payByCardButton).setOnClickListener { presenter.submitOrder() }
        // The stepper lives in the activity, but its validate button is this step's own button.
        requireActivity().findViewById<StepperView>(R.id.stepperView).bindValidateButtons(view.findViewById(R.id.validatePaymentButton))
        presenter.loadPackage()
    }

    override fun showOffer(offer: Offer) = text(R.id.offerName).setText(offer.name)

    /**
     * Only shows the button; the package is not used.
     */
    override fun showCgau(pkg: OfferPackage) = show(R.id.cgauButton, true)

    override fun hideCgau() = show(R.id.cgauButton, false)

    override fun showSubscriber(subscriber: Account) = text(R.id.subscriber).setText(subscriber.email)

    override fun showPeriod(startDate: Date, endDate: Date) {
        text(R.id.period).text = getString(R.string.subscribe_period,
            TransactionFormatter.formatDate(startDate, "dd.MM.yyyy"), TransactionFormatter.formatDate(endDate, "dd.MM.yyyy"))
    }

    override fun showPaymentInfo(subscriber: Account, offer: Offer, price: Double, pkg: OfferPackage) {
        // The first amount is the package's, the second is the price passed in.
        text(R.id.paymentInfo).text = getString(R.string.subscribe_payment_info, money(pkg.amount()), money(price))
        show(R.id.paymentForm, true)
    }

    /**
     * For cases with nothing to pay: shows the given message and hides the payment form.
     */
    private fun showNoPayment(info: Int) {
        text(R.id.paymentInfo).setText(info)
        show(R.id.paymentForm, false)
    }

    override fun showChangeBadgeInfo() = showNoPayment(R.string.subscribe_change_badge_info)

    override fun showFreeInfo() = showNoPayment(R.string.subscribe_free_info)

    override fun showError(error: Error) = showErrorDialog(error)

    /**
     * Shows only the account's email; the offer and package are not used.
     */
    override fun showAccount(account: Account, offer: Offer, pkg: OfferPackage) = showSubscriber(account)

    override fun showPackageLoading() = show(R.id.packageLoading, true)

    override fun hidePackageLoading() = show(R.id.packageLoading, false)

    /** The summary and the account follow each price. */
    override fun showPackage(pkg: OfferPackage) {
        text(R.id.packageAmount).text = money(pkg.amount())
        presenter.showSummary()
        presenter.loadAccount()
    }

    override fun isPaymentFormValid(): Boolean {
        val mode = selectedPaymentMode()
        // && binds tighter than ||, so card alone is valid, direct debit also needs the SDD box
        // checked, and no selected mode is invalid.
        return mode == UserChoices.PaymentMode.CARD || mode == UserChoices.PaymentMode.DIRECT_DEBIT && isSddAccepted()
    }

    override fun showFailure() {
        AndroidUtils.showAlertDialog(requireActivity(), R.string.subscribe_payment_fail)
    }

    /**
     * checkedRadioButtonId is -1 when no button is checked, which falls to null.
     */
    override fun selectedPaymentMode() = when (requireView().findViewById<RadioGroup>(R.id.paymentModes).checkedRadioButtonId) {
        R.id.cardMode -> UserChoices.PaymentMode.CARD
        R.id.debitMode -> UserChoices.PaymentMode.DIRECT_DEBIT
        else -> null
    }

    /**
     * The cast throws ClassCastException if sddAccepted is not a CheckBox.
     */
    override fun isSddAccepted() = (text(R.id.sddAccepted) as CheckBox).isChecked

    override fun onSubscribeDone() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    /** Pays the order at the card provider's checkout, and shows its answer. */
    override fun sendOrder(order: Order) {
        // Results come back on the main thread because both outcomes touch views; the subscription
        // joins the presenter's disposables, so disposing them drops the payment's callbacks.
        checkout.pay(order)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ text(R.id.orderStatus).setText(R.string.subscribe_order_paid) }, ::showErrorDialog)
            .addTo(presenter.disposables)
    }

    override fun showDownloadProgress() {
        showProgress(getString(R.string.download_in_progress))
    }

    override fun showCgauDocument(document: DocumentItem) {
        UriLauncher.openDocument(requireActivity(), document)
    }

    /**
     * The stepper runs this when validating the payment step, and the step passes only if the
     * presenter's subscribe completes.
     */
    @StepValidation(step = R.id.paymentStep, work = StepLifecycle.Work.VALIDATE)
    fun validateStep(): Completable = presenter.subscribe()
}
