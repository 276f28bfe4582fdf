/*
 * Groups the balance and transactions use cases so the presenter receives them as one dependency.
 */
package com.telmerio.vls.app.payments

import usecases.GetBalanceUseCase
import usecases.GetTransactionsUseCase

interface PaymentsUseCases {

    val balanceUseCase: GetBalanceUseCase

    val transactionsUseCase: GetTransactionsUseCase

}
