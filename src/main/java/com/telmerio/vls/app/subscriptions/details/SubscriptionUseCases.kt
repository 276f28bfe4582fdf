/*
 * Gives the presenter the three use cases it runs, so the module can bind them as one injected
 * dependency.
 */
package com.telmerio.vls.app.subscriptions.details

import usecases.DownloadReceiptUseCase
import usecases.LoadSubscriptionDetailsUseCase
import usecases.UpdateAutoRenewalUseCase

interface SubscriptionUseCases {
    fun getDownloadReceipt(): DownloadReceiptUseCase
    fun getLoadSubscriptionDetails(): LoadSubscriptionDetailsUseCase
    fun getUpdateAutoRenewal(): UpdateAutoRenewalUseCase
}
