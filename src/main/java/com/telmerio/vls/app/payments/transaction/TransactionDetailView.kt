/*
 * Declares what the transaction detail presenter may ask of its screen: toggling loading, showing
 * the transaction with its offer and subscription, saving the proof file, and reporting detail and
 * proof errors separately.
 */
package com.telmerio.vls.app.payments.transaction

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import mvp.BaseView
import java.io.IOException
import java.io.InputStream

interface TransactionDetailView : BaseView<TransactionDetailPresenterContract> {

    fun showLoading()
    fun hideLoading()

    /**
     * Writing the stream can fail with IOException. fileName arrives as the transaction id plus
     * ".pdf".
     */
    @Throws(IOException::class)
    fun saveProof(proofStream: InputStream, fileName: String)

    fun showTransaction(transaction: Transaction)
    fun showDetailError(t: Throwable)
    /**
     * Both values are nullable, so the screen gets whichever of the two was found.
     */
    fun showOfferAndSubscription(offer: Offer?, subscription: Subscription?)
    fun showProofError(t: Throwable)
}
