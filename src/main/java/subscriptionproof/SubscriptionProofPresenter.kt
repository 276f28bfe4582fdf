/*
 * Both screens' loads go through load. It needs a signed-in account and calls the given request
 * with the user id. It shows loading while the request runs and delivers the result or error to
 * the view on the main thread, adding each subscription to disposables.
 */
package subscriptionproof

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import com.telmerio.cyclocity.vls.domain.model.invoices.Sale
import invoice.InvoiceDocument
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import mvp.BasePresenter
import scheduling.SchedulerProvider
import java.util.UUID
import javax.inject.Inject

/**
 * Lists the account's sales; a sale picked opens its invoice.
 */
class SubscriptionProofPresenter @Inject constructor(
    private val view: SubscriptionProofView,
    private val api: VlsApi,
    private val schedulers: SchedulerProvider,
    private val accountManager: AccountManager
) : BasePresenter {

    override val disposables = CompositeDisposable()

    override fun loadData() = load(api::getSales) { view.showSales(it) }

    /**
     * The invoice body is read whole into a byte array and tagged with the picked sale's id.
     */
    fun selectSale(sale: Sale) =
        load({ api.getInvoice(it, sale.id).map { body -> InvoiceDocument(sale.id, body.bytes()) } }, view::showDocument)

    private fun <T : Any> load(request: (UUID) -> Single<T>, show: (T) -> Unit) {
        // Earlier loads are not cancelled. Picking two sales quickly runs both requests, and each
        // document reaches the view when its request finishes.
        val userId = accountManager.userId ?: return view.showError(AccountsException.Unauthenticated())
        request(userId)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoading() }
            .subscribe(show, view::showError)
            .addTo(disposables)
    }
}
