/*
 * Presenter calls of the payment step: loading, pricing, promo codes, downloading the CGAU and
 * subscribing. disposeSubscriptions only calls BasePresenter.dispose, which clears the
 * disposables.
 */
package paymentstep

import io.reactivex.Completable
import mvp.BasePresenter

interface PaymentStepContract : BasePresenter {
    fun disposeSubscriptions() = dispose()
    fun showSummary()
    fun loadAccount()
    fun isCgauEnabled(): Boolean
    fun loadPackage()
    fun isPaymentValid(): Boolean
    /**
     * Returns the Completable instead of subscribing, so the caller owns that subscription.
     */
    fun subscribe(): Completable
    fun applyPromoCode(promoCode: String)
    fun submitOrder()
    fun downloadCgau()
}
