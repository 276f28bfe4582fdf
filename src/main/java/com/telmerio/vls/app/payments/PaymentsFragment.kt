/*
 * Displays the account balance and transactions grouped under month headers, acting as the view
 * that an injected presenter drives. onCreate builds the adapter and attaches the presenter,
 * onCreateView creates the binding, and onViewCreated wires the list to that adapter. restoreState
 * triggers the presenter's loadData, and the presenter then answers through the show* methods.
 * Those methods toggle progress bars, the credit and due panels, and the list. Tapping a
 * transaction opens TransactionDetailActivity with that transaction attached to the intent.
 */
package com.telmerio.vls.app.payments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import com.telmerio.vls.app.payments.transaction.TransactionDetailActivity
import com.telmerio.vls.app.payments.transaction.TransactionAdapter
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import app.intent.navigateTo
import app.intent.setTransaction
import com.telmerio.vls.databinding.FragmentPaymentsBinding
import config.SignInBehavior
import dagger.hilt.android.AndroidEntryPoint
import dates.isInCurrentYear
import dates.isInMonth
import formatting.TransactionFormatter
import model.AccountBalance
import sections.SectionFilter
import sections.SectionDecoration
import sections.TransactionSection
import views.setVisible
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class PaymentsFragment : Hilt_PaymentsFragment(), PaymentsView {

    @Inject
    lateinit var presenter: PaymentsPresenterContract

    @Inject
    lateinit var behavior: SignInBehavior

    private lateinit var transactionsAdapter: TransactionAdapter

    private lateinit var binding: FragmentPaymentsBinding

    private fun initAdapters() {
        transactionsAdapter = TransactionAdapter()
        // The range 0..11 is inclusive, so twelve sections are added, with month offsets 0 through
        // 11.
        for (i in 0..11) {
            transactionsAdapter.addSection(MonthHeaderSection(i))
        }
        transactionsAdapter.setOnItemClickListener { _, item, _ ->
            val intent = Intent(requireBaseActivity(), TransactionDetailActivity::class.java)
            intent.setTransaction(item)
            startActivity(intent)
        }
    }

    /**
     * This needs both the binding from onCreateView and the adapter from onCreate. That is why it
     * runs from onViewCreated.
     */
    private fun setupRecyclerView() {
        binding.listTransactions.setHasFixedSize(true)
        binding.listTransactions.addItemDecoration(SectionDecoration(requireBaseActivity()))
        binding.listTransactions.adapter = transactionsAdapter
        binding.layoutFindTrip.setOnClickListener { navigateToTrips() }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // Data loads only when dataLoaded is false, so recreating the view doesn't query again.
        if (!dataLoaded) {
            presenter.loadData()
        }
    }

    override fun showBalance(balance: AccountBalance) {
        // Credit shows only when positive, and due shows when positive or whenever credit is
        // hidden, so at least one panel is always visible. For example, credit 0 and due 0 shows
        // only the due panel with 0. Credit 5 and due 0 shows only credit. Credit 5 and due 3
        // shows both.
        val displayCredit = balance.credit > 0.0
        val displayPayment = balance.due > 0.0 || !displayCredit

        if (displayCredit) {
            binding.textCredit.text = TransactionFormatter.formatAmount(balance.credit)

            // Change text depending on the contract type
            binding.textCreditHint.text = getString(R.string.payment_long_term_credit, behavior.contract.name)
        }

        if (displayPayment) {
            binding.textToPay.text = TransactionFormatter.formatAmount(balance.due)
        }

        binding.creditLayout.setVisible(displayCredit)
        binding.dueLayout.setVisible(displayPayment)

        binding.loadingBar.hide()
    }

    /**
     * The list is hidden so that only the error in the transactions progress view is visible.
     */
    override fun showTransactionsError(error: Throwable) {
        setListVisible(false)
        binding.progressTransactions.showError(error)
    }

    override fun showTransactions(payments: List<Transaction>) {
        transactionsAdapter.setItems(payments)

        setListVisible(true)

        binding.progressTransactions?.hide()
    }

    /**
     * A balance error goes both to the base class's showError and to the balance loading bar.
     */
    override fun showBalanceError(error: Throwable) {
        showError(error)
        binding.loadingBar.showError(error)
    }

    override fun showBalanceLoading() {
        binding.loadingBar.show()
    }

    override fun showTransactionsLoading() {
        binding.progressTransactions.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built once per fragment instance, before any view exists. A recreated
        // view therefore gets the same adapter back in setupRecyclerView.
        initAdapters()
        attachPresenter(presenter, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentPaymentsBinding.inflate(inflater, container, false).also { binding = it }.root

    private fun setListVisible(visible: Boolean) {
        binding.listTransactions.setVisible(visible)
    }

    private fun navigateToTrips() {
        // When the fragment has no context, for instance while detached, the click does nothing.
        context?.let { context ->
            context.navigateTo(R.id.nav_trips)
        }
    }

    /**
     * Filters transactions into one header section per month offset. Offset 0 passes 0 to
     * isInMonth, offset 3 passes -3, and so on.
     */
    class MonthHeaderSection(private val month: Int) : SectionFilter<Transaction>() {

        override fun createSection(item: Transaction): TransactionSection {
            // A date in the current year is labelled with the month name alone, and any other date
            // gets the month name plus the year.
            val text = if (isInCurrentYear(item.date, 0)) {
                TransactionFormatter.format(item.date, "MMMM")
            } else {
                TransactionFormatter.format(item.date, "MMMM yyyy")
            }

            // Section ids are 30 plus the offset, so offsets 0 to 11 give ids 30 to 41.
            return TransactionSection(30 + month, text)
        }

        override fun accepts(item: Transaction): Boolean {
            return isInMonth(item.date, -month)
        }
    }

}
