/*
 * User actions the subscription details screen forwards to its presenter, on top of BasePresenter.
 */
package com.telmerio.vls.app.subscriptions.details

import mvp.BasePresenter

interface SubscriptionActions : BasePresenter {
    fun onPeriodClicked()
    fun onBadgeClicked()
    fun onCancelClicked()
    fun setAutoRenew(enabled: Boolean)
    fun onDownloadReceiptClicked()
}
