/*
 * Loads the balance and the transactions for the signed-in account as two independent use case
 * streams. Each stream subscribes on the net scheduler and hands results to the view on the
 * main-thread scheduler. Each stream shows its loading state on subscription and then either its
 * data or its error, and the two may finish in either order. Both subscriptions are collected in
 * disposables. ON_STOP is forwarded to onStop, the only lifecycle event handled here.
 */
package com.telmerio.vls.app.payments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import model.AccountBalance
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import scheduling.SchedulerProvider
import usecases.GetBalanceUseCase
import usecases.GetTransactionsUseCase
import java.util.UUID
import javax.inject.Inject

class PaymentsPresenter @Inject constructor(
    val view: PaymentsView,
    val useCases: PaymentsUseCases,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider
) : PaymentsPresenterContract, LifecycleEventObserver {

    /**
     * This holds the subscriptions from both load methods, which addTo places here.
     */
    override val disposables: CompositeDisposable = CompositeDisposable()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }

    override fun loadData() {
        // Balance is requested first. If its userId cast throws, loadTransactions is never reached
        // either.
        loadBalance()
        loadTransactions()
    }

    private fun loadBalance() {
        // The cast throws if userId returns null or a non-UUID, before anything subscribes.
        val userId = accountManager.userId as UUID
        val params = GetBalanceUseCase.Request(userId)
        // Because doOnSubscribe sits downstream of subscribeOn, showBalanceLoading runs on the
        // thread that called loadData, not on the net scheduler.
        useCases.balanceUseCase.execute(params)
            .subscribeOn(schedulers.net)
            .doOnSubscribe(::onBalanceSubscribe)
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe(::onBalanceLoaded, ::onBalanceFailed)
            .addTo(disposables)
    }

    private fun loadTransactions() {
        // This cast throws on a null or non-UUID userId, just like the one in loadBalance, before
        // anything subscribes.
        val userId = accountManager.userId as UUID
        val params = GetTransactionsUseCase.Request(userId, false)
        useCases.transactionsUseCase.execute(params)
            .subscribeOn(schedulers.net)
            .doOnSubscribe(::onTransactionsSubscribe)
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe(::onTransactionsLoaded, ::onTransactionsFailed)
            .addTo(disposables)
    }

    /**
     * The disposable parameter exists only to match the doOnSubscribe consumer signature and is
     * not used.
     */
    private fun onBalanceSubscribe(disposable: Disposable) {
        view.showBalanceLoading()
    }

    /**
     * Runs on the main-thread scheduler because of the observeOn step above.
     */
    private fun onBalanceLoaded(balance: AccountBalance) {
        view.showBalance(balance)
    }

    private fun onBalanceFailed(error: Throwable) {
        view.showBalanceError(error)
    }

    private fun onTransactionsSubscribe(disposable: Disposable) {
        view.showTransactionsLoading()
    }

    private fun onTransactionsLoaded(payments: List<Transaction>) {
        view.showTransactions(payments)
    }

    private fun onTransactionsFailed(error: Throwable) {
        view.showTransactionsError(error)
    }

}
