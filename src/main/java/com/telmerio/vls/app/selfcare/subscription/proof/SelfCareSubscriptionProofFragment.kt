/*
 * Lists the sales of a subscription and opens the proof document of the sale the user picks. A tap
 * on a sale is passed to presenter.selectSale. A document reaches the fragment through
 * showDocument, which hands it to UriLauncher together with the activity. The fragment sets its
 * own title and selection title, hides the description and supplies the message resource used when
 * there are no sales.
 */
package com.telmerio.vls.app.selfcare.subscription.proof

import android.os.Bundle
import android.view.View
import com.telmerio.cyclocity.vls.domain.model.invoices.Sale
import com.telmerio.vls.bruxelles.R
import invoice.InvoiceDocument
import launcher.UriLauncher
import sales.SaleListener
import subscriptionproof.SubscriptionProofPresenter
import subscriptionproof.SubscriptionProofView
import views.setVisible
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Fragment for selecting a subscription sale and opening its proof document.
 */
@AndroidEntryPoint(SelfCareSubscriptionProofBaseFragment::class)
class SelfCareSubscriptionProofFragment : Hilt_SelfCareSubscriptionProofFragment(), SubscriptionProofView {

    @Inject
    override lateinit var presenter: SubscriptionProofPresenter

    /**
     * The resource id is supplied to the base screen for the case where the subscription has no
     * sales.
     */
    override val emptyMessageRes: Int = R.string.selfcare_no_sales_for_subscription_message

    override val saleListener: SaleListener = object : SaleListener {
        override fun onSaleSelected(sale: Sale) {
            // Nothing is opened here; a document is opened only when the presenter calls
            // showDocument.
            presenter.selectSale(sale)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.title.text = getString(R.string.selfcare_subscription_proof)
        binding.description.setVisible(false)
        binding.selectionTitle.text = getString(R.string.selfcare_subscription_proof_choice)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showDocument(document: InvoiceDocument) {
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the document arrives.
        UriLauncher.openDocument(
            requireActivity(),
            document
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views cached for the destroyed hierarchy are dropped so they are not kept after it.
        clearViewCache()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViewCache() {
        viewCache.clear()
    }
}
