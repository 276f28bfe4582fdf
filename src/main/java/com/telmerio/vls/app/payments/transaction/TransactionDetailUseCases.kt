/*
 * Only declares the four properties; whichever binding implements it decides which instances the
 * presenter receives, and nothing here loads or caches data.
 */
package com.telmerio.vls.app.payments.transaction

import offer.GetOfferUseCase
import usecases.GetSubscriptionUseCase
import usecases.GetTransactionProofUseCase
import usecases.GetTransactionUseCase

/**
 * Groups the four use cases the transaction detail presenter needs into a single injectable
 * dependency.
 */
interface TransactionDetailUseCases {
    val transaction: GetTransactionUseCase
    val offer: GetOfferUseCase
    val subscription: GetSubscriptionUseCase
    val transactionProof: GetTransactionProofUseCase
}
