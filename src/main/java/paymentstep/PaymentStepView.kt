/*
 * Lists what the payment step screen shows and what it reports back. Most calls push data or
 * progress state to the screen. isPaymentFormValid, selectedPaymentMode and isSddAccepted are read
 * back synchronously, and sendOrder hands an Order to the screen.
 */
package paymentstep

import choices.UserChoices
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.domain.model.Order
import documentitems.DocumentItem
import pricing.OfferPackage
import java.util.Date

interface PaymentStepView {
    fun showOffer(offer: Offer)
    fun showCgau(pkg: OfferPackage)
    fun hideCgau()
    fun showSubscriber(subscriber: Account)
    fun showPeriod(startDate: Date, endDate: Date)
    fun showPaymentInfo(subscriber: Account, offer: Offer, price: Double, pkg: OfferPackage)
    fun showChangeBadgeInfo()
    fun showFreeInfo()
    fun showLoading()
    fun hideLoading()
    /**
     * Takes the domain Error, while showErrorDialog accepts any Throwable.
     */
    fun showError(error: Error)
    fun showAccount(account: Account, offer: Offer, pkg: OfferPackage)
    fun showPackageLoading()
    fun hidePackageLoading()
    fun showPackage(pkg: OfferPackage)
    fun showErrorDialog(error: Throwable)
    fun isPaymentFormValid(): Boolean
    fun showFailure()
    /**
     * Nullable, so callers must handle a form with no payment mode picked.
     */
    fun selectedPaymentMode(): UserChoices.PaymentMode?
    fun isSddAccepted(): Boolean
    fun onSubscribeDone()
    fun sendOrder(order: Order)
    fun showDownloadProgress()
    fun showCgauDocument(document: DocumentItem)
}
