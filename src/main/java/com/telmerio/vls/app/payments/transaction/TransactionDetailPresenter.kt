/*
 * Loads and shows one transaction's detail and downloads its proof for the signed-in account, with
 * each request as an RxJava Single whose results reach the view on the main thread. The detail
 * chain shows the transaction first, then fetches its offer if it has an offer id and then the
 * subscription of its first sale. It passes an Offer/Transaction pair and then an
 * Offer/Subscription pair down the chain, with null wherever either is missing. Both requests show
 * loading when subscribed and hide it when they end, and all their subscriptions go into one
 * CompositeDisposable.
 */
package com.telmerio.vls.app.payments.transaction

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import timber.log.Timber
import offer.GetOfferUseCase
import usecases.GetSubscriptionUseCase
import usecases.GetTransactionProofUseCase
import usecases.GetTransactionUseCase
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import javax.inject.Inject

/**
 * The transaction detail's presenter. It feeds TransactionDetailView from the four use cases and
 * reacts to lifecycle events itself.
 */
class TransactionDetailPresenter @Inject constructor(
    val view: TransactionDetailView,
    val useCases: TransactionDetailUseCases,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider
) : TransactionDetailPresenterContract,
    LifecycleEventObserver {

    /**
     * Both request methods add their subscriptions here, so disposing this container cancels any
     * detail load or proof download still running.
     */
    override val disposables: CompositeDisposable = CompositeDisposable()

    override fun onStart() {
        // Nothing explicit to do
    }

    /**
     * Only start and stop are forwarded and every other event is ignored; the when is an
     * expression that returns Unit, which is why the else branch is empty.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = when (event) {
        Lifecycle.Event.ON_START -> onStart()
        Lifecycle.Event.ON_STOP -> onStop()
        else -> {
        }
    }

    override fun downloadTransactionProof(transactionId: UUID) {
        // Requires a signed-in account. The cast throws if userId is null or not a UUID.
        val accountId = accountManager.userId as UUID

        // doFinally runs on success, error or disposal, so loading is hidden in every case.
        val disposable = useCases.transactionProof
            .execute(GetTransactionProofUseCase.Params(accountId, transactionId))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onProofRequestStarted(it) }
            .doFinally { onProofRequestFinished() }
            .subscribe(
                { saveProofStream(transactionId = transactionId, proofStream = it) },
                { onProofError(t = it) }
            )

        disposable.addTo(disposables)
    }

    override fun loadTransactionDetail(transactionId: UUID) {
        // The account id is read once and reused for the subscription request further down the
        // chain.
        val accountId = accountManager.userId as UUID

        val disposable = useCases.transaction
            .execute(GetTransactionUseCase.Params(accountId, transactionId))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSuccess { showTransaction(transaction = it) }
            .flatMap { offerForTransaction(transaction = it) }
            .flatMap { subscriptionForOffer(accountId = accountId, pair = it) }
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { onDetailRequestStarted(it) }
            .doFinally { onDetailRequestFinished() }
            .subscribe(
                { showOfferAndSubscription(pair = it) },
                { onDetailError(t = it) }
            )

        disposable.addTo(disposables)
    }

    private fun onDetailRequestStarted(d: Disposable) {
        view.showLoading()
    }

    private fun onDetailRequestFinished() {
        view.hideLoading()
    }

    /**
     * Failures from the transaction, offer or subscription request all end up here.
     */
    private fun onDetailError(t: Throwable) {
        view.showDetailError(t)
    }

    private fun onProofRequestFinished() {
        view.hideLoading()
    }

    private fun onProofRequestStarted(d: Disposable) {
        view.showLoading()
    }

    private fun saveProofStream(transactionId: UUID, proofStream: InputStream) {
        // The file name is the transaction id plus ".pdf". For example,
        // 123e4567-e89b-12d3-a456-426614174000 gives "123e4567-e89b-12d3-a456-426614174000.pdf".
        // A failed write is a proof error.
        try {
            // This runs on the main thread, because the stream was observed there.
            view.saveProof(proofStream, "$transactionId.pdf")
        } catch (e: IOException) {
            onProofError(e)
        }
    }

    private fun onProofError(t: Throwable) {
        view.showProofError(t)
    }

    /**
     * Without an offer id the transaction passes on with a null offer, so the chain still reaches
     * the subscription step.
     */
    private fun offerForTransaction(transaction: Transaction): SingleSource<Pair<Offer?, Transaction>> {
        val offerId = transaction.offerId
        return if (offerId != null) {
            useCases.offer
                .execute(GetOfferUseCase.Params(offerId, false))
                .map { offer ->
                    pairOfferWithTransaction(
                        transaction = transaction,
                        offer = offer
                    )
                }
        } else {
            // The explicit type argument makes the pair Pair<Offer?, Transaction> to match the
            // other branch, rather than letting it be inferred from the null.
            Single.just<Pair<Offer?, Transaction>>(null to transaction)
        }
    }

    private fun subscriptionForOffer(
        accountId: UUID,
        pair: Pair<Offer?, Transaction>
    ): SingleSource<Pair<Offer?, Subscription?>> {
        // The transaction is used only to find the subscription id; just the offer goes on to the
        // view.
        val (offer, transaction) = pair

        val subscriptionId = findSubscriptionId(transaction)
        return if (subscriptionId != null) {
            useCases.subscription
                .execute(GetSubscriptionUseCase.Params(accountId, subscriptionId, false))
                .map {
                    pairOfferWithSubscription(offer = offer, subscription = it)
                }
        } else {
            // For example, a transaction with an offer but no sales gives (offer, null), and one
            // with neither gives (null, null).
            Single.just<Pair<Offer?, Subscription?>>(offer to null)
        }
    }

    private fun showTransaction(transaction: Transaction) {
        view.showTransaction(transaction)
    }

    private fun showOfferAndSubscription(pair: Pair<Offer?, Subscription?>) {
        val (offer, subscription) = pair
        view.showOfferAndSubscription(
            offer = offer,
            subscription = subscription
        )
    }

    // Subscription ID of the transaction's first sale, if there is one
    private fun findSubscriptionId(transaction: Transaction): UUID? {
        // Only the first sale is looked at, and the subscription ids of any later sales are
        // ignored.
        val sale = transaction.sales.firstOrNull()
        if (sale == null) {
            Timber.tag("TransactionDetail").d("No sales for transaction ${transaction.id}")
            return null
        }
        val subscriptionId = sale.subscriptionId
        // A sale without a subscription id is logged and null is returned, the same outcome as
        // having no sales.
        if (subscriptionId == null) {
            Timber.tag("TransactionDetail").d("No subscription ID for sale ${sale.id} of transaction")
        }
        return subscriptionId
    }

    private fun pairOfferWithSubscription(
        offer: Offer?,
        subscription: Subscription?
    ): Pair<Offer?, Subscription?> = offer to subscription

    /**
     * The non-null offer is widened to Offer? so that both branches of offerForTransaction share
     * one pair type.
     */
    private fun pairOfferWithTransaction(transaction: Transaction, offer: Offer): Pair<Offer?, Transaction> =
        offer to transaction
}
