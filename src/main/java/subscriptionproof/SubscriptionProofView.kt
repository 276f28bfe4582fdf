/*
 * Callbacks of SubscriptionProofPresenter: loading, errors, the sales list and a picked sale's
 * invoice document.
 */
package subscriptionproof

import com.telmerio.cyclocity.vls.domain.model.invoices.Sale
import invoice.InvoiceDocument

interface SubscriptionProofView {
    fun showLoading()
    fun hideLoading()
    fun showError(error: Throwable)
    fun showSales(sales: List<Sale>)
    fun showDocument(document: InvoiceDocument)
}
