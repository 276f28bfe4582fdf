/*
 * Holds the payment step's injected use cases so a presenter receives them as one dependency; it
 * adds no behaviour of its own.
 */
package paymentstep

import account.GetAccount
import offer.DownloadCGAU
import offer.LoadPackage
import offer.SelectOffer
import offer.SubscribeOffer
import javax.inject.Inject

class PaymentStepUseCases @Inject constructor(
    val selectOffer: SelectOffer,
    val loadPackage: LoadPackage,
    val getAccount: GetAccount,
    val subscribeOffer: SubscribeOffer,
    val downloadCGAU: DownloadCGAU
)
