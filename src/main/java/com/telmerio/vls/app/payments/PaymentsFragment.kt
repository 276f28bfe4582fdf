package com.telmerio.vls.app.payments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import com.telmerio.vls.app.payments.transaction.TransactionDetailActivity
import com.telmerio.vls.app.payments.transaction.TransactionsAdapter
import com.telmerio.vls.bruxelles.R
import config.PaymentsBehavior
import dagger.hilt.android.AndroidEntryPoint
import dates.isInCurrentYear
import dates.isInMonth
import extensions.navigate
import extensions.setTransaction
import formatting.Formatter
import kotlinx.android.synthetic.main.fragment_payments.*
import model.AccountBalance
import sections.Section
import sections.SectionDecoration
import sections.TransactionSection
import views.setVisibility
import javax.inject.Inject

/**
 * Payments screen with a balance block and a transaction list grouped by month. Balance and
 * transactions load, fail and show separately.
 */
@AndroidEntryPoint
class PaymentsFragment : BaseFragment(), PaymentsView {

    @Inject
    lateinit var presenter: PaymentsPresenterContract

    @Inject
    lateinit var behavior: PaymentsBehavior

    private lateinit var transactionsAdapter: TransactionsAdapter

    private fun initAdapters() {
        transactionsAdapter = TransactionsAdapter()
        // Sections 0..11 are month offsets back from now, so the list covers the last twelve
        // months.
        for (i in 0..11) {
            transactionsAdapter.addSection(MonthHeaderSection(i))
        }
        transactionsAdapter.setOnItemClick { _, item, _ ->
            val intent = Intent(getHostActivity(), TransactionDetailActivity::class.java)
            intent.setTransaction(item)
            startActivity(intent)
        }
    }

    private fun setupRecyclerView() {
        listTransactions.setHasFixedSize(true)
        listTransactions.addItemDecoration(SectionDecoration(getHostActivity()))
        listTransactions.adapter = transactionsAdapter
        layoutFindTrip.setOnClickListener { navigateToTrips() }
    }

    override fun onSetupData(savedInstanceState: Bundle?) {
        super.onSetupData(savedInstanceState)
        // Data loads only when isLoaded is false, so recreating the view doesn't query again.
        if (!isLoaded) {
            presenter.loadData()
        }
    }

    override fun showBalance(balance: AccountBalance) {
        val displayCredit = balance.credit > 0.0
        // At least one block always shows. Credit 5 and due 0 shows only credit; credit 0 and due
        // 0 shows the payment block with 0.
        val displayPayment = balance.due > 0.0 || !displayCredit

        if (displayCredit) {
            textCredit.text = Formatter.Default.formatAmount(balance.credit)

            // Change text depending on the contract type
            textCreditHint.text = getString(R.string.payment_long_term_credit, behavior.getContract().name())
        }

        if (displayPayment) {
            textToPay.text = Formatter.Default.formatAmount(balance.due)
        }

        credit_layout.setVisibility(displayCredit)
        due_layout.setVisibility(displayPayment)

        loadingBar.hide()
    }

    override fun showTransactionsError(error: Throwable) {
        setListVisible(false)
        progressTransactions.showError(error)
    }

    override fun showTransactions(payments: List<Transaction>) {
        transactionsAdapter.setItems(payments)

        setListVisible(true)

        progressTransactions?.hide()
    }

    override fun showBalanceError(error: Throwable) {
        showError(error)
        loadingBar.showError(error)
    }

    override fun showBalanceLoading() {
        loadingBar.show()
    }

    override fun showTransactionsLoading() {
        progressTransactions.show()
    }

    /**
     * The adapter must exist before onViewCreated, because setupRecyclerView attaches it and it is
     * lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAdapters()
        bindPresenter(presenter, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_payments, container, false)

    private fun navigateToTrips() {
        context?.let { context ->
            context.navigate(R.id.nav_trips)
        }
    }

    /**
     * One header section per month offset. A transaction belongs to the section whose offset
     * matches its month.
     */
    class MonthHeaderSection(private val month: Int) : Section<Transaction>() {

        override fun createHeaderItem(item: Transaction): TransactionSection {
            // The year is shown only for months outside the current year.
            val text = if (isInCurrentYear(item.date, 0)) {
                Formatter.Default.format(item.date, "MMMM")
            } else {
                Formatter.Default.format(item.date, "MMMM yyyy")
            }

            // Section ids run 30..41 for month 0..11, one distinct id per section.
            return TransactionSection(30 + month, text)
        }

        override fun belongsToMonth(item: Transaction): Boolean {
            return isInMonth(item.date, -month)
        }
    }

}
