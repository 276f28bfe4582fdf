/*
 * Declares the two calls the screen makes: loading a transaction's detail, and fetching its proof.
 */
package com.telmerio.vls.app.payments.transaction

import mvp.BasePresenter
import java.util.UUID

/**
 * Actions the transaction detail screen can ask of its presenter, both keyed by transaction id.
 */
interface TransactionDetailPresenterContract : BasePresenter {

    fun downloadTransactionProof(transactionId: UUID)

    fun loadTransactionDetail(transactionId: UUID)
}
