/*
 * Wires the transaction detail screen to its presenter. The transaction in the intent gives the id
 * used both to load the detail and to download the proof. The presenter then calls back to fill
 * the fields, to save the proof stream to a file, or to report a failure. Load failures go to
 * showError and proof failures to showErrorToast.
 */
package com.telmerio.vls.app.payments.transaction

import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import app.intent.getTransaction
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.app.payments.InvoiceLabelMapper
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint
import formatting.TransactionFormatter
import java.io.File
import java.io.InputStream
import javax.inject.Inject

/**
 * A transaction's detail: its date, amount, status and sales, then the offer and subscription it
 * was for, and its proof to download. It is started with the transaction (setTransaction).
 */
@AndroidEntryPoint(BaseActivity::class)
class TransactionDetailActivity : Hilt_TransactionDetailActivity(), TransactionDetailView {

    @Inject
    lateinit var presenter: TransactionDetailPresenterContract

    override fun init() {
        setContentView(R.layout.activity_transaction_detail)
        setupToolbar(ViewBinding { findViewById<View>(R.id.transaction_detail_root) }, true)
        attachPresenter(presenter, this)
        // The id is read from the intent on each tap, so without a transaction the tap does
        // nothing.
        findViewById<View>(R.id.buttonProof).setOnClickListener {
            intent.getTransaction()?.let { presenter.downloadTransactionProof(it.id) }
        }
    }

    override fun restoreState(state: Bundle?) {
        // Without a transaction in the intent, nothing is loaded.
        intent.getTransaction()?.let { presenter.loadTransactionDetail(it.id) }
    }

    /**
     * A null text clears the field.
     */
    private fun show(id: Int, text: CharSequence?) {
        findViewById<TextView>(id).text = text
    }

    override fun showTransaction(transaction: Transaction) {
        show(R.id.detailDate, TransactionFormatter.Default.format(transaction.date))
        show(R.id.detailAmount, TransactionFormatter.formatAmount(transaction.amount))
        show(R.id.detailStatus, getString(InvoiceLabelMapper.getStatusLabelRes(transaction.status)))
        // One sale nature per line, in list order; a transaction without sales leaves the field
        // empty.
        show(R.id.detailSales, transaction.sales.joinToString("\n") {
            getString(InvoiceLabelMapper.getSaleNatureLabelRes(it.nature))
        })
    }

    override fun showOfferAndSubscription(offer: Offer?, subscription: Subscription?) {
        // A null offer or a null subscription empties its fields.
        show(R.id.detailOffer, offer?.name)
        // The dates below take the earliest start and the latest end, so the order of the periods
        // doesn't matter: periods from day 5 to 12 and from day 1 to 8 give day 1 to day 12. No
        // periods leave the field empty.
        show(R.id.detailSubscription, subscription?.let { getString(R.string.subscription_number, it.number) })
        // The subscription runs from its first period's start to its last period's end.
        show(R.id.detailSubscriptionDates, subscription?.periods?.takeIf { it.isNotEmpty() }?.let { periods ->
            getString(
                R.string.subscription_dates,
                TransactionFormatter.Default.format(periods.minOf { it.startDate }),
                TransactionFormatter.Default.format(periods.maxOf { it.endDate })
            )
        })
    }

    /**
     * Writes the proof in the app's own documents folder and says where.
     */
    override fun saveProof(proofStream: InputStream, fileName: String) {
        // The file goes in the app's own external documents folder, and a file with the same name
        // is overwritten.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName)
        // Both streams are closed, even when the copy fails.
        proofStream.use { input -> file.outputStream().use { input.copyTo(it) } }
        Toast.makeText(this, getString(R.string.proof_saved, file.path), Toast.LENGTH_LONG).show()
    }

    /**
     * Detail errors use the base error display, while proof errors only show a toast.
     */
    override fun showDetailError(t: Throwable) = showError(t)

    override fun showProofError(t: Throwable) = showErrorToast(t)
}
