/*
 * Callbacks the presenter invokes on the payments screen. For balance and for transactions there
 * is one loading callback, one success callback carrying the data and one error callback carrying
 * the Throwable.
 */
package com.telmerio.vls.app.payments

import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import model.AccountBalance
import mvp.BaseView

interface PaymentsView : BaseView<PaymentsPresenterContract> {

    fun showTransactionsLoading()

    fun showTransactions(payments: List<Transaction>)

    fun showTransactionsError(error: Throwable)

    fun showBalanceLoading()

    fun showBalance(balance: AccountBalance)

    fun showBalanceError(error: Throwable)

}
