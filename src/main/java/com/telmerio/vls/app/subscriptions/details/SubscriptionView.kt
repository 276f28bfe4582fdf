/*
 * Screen operations the presenter calls to render a subscription period, its badge and statuses,
 * dialogs, and two separate loading indicators.
 */
package com.telmerio.vls.app.subscriptions.details

import com.telmerio.cyclocity.vls.core.domain.model.offers.Badge
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import mvp.BaseView
import receipts.DownloadReceipt

interface SubscriptionView : BaseView<SubscriptionActions> {

    fun showPeriodItem(periodItem: PeriodItem)

    fun showPeriodInfo(periodItem: PeriodItem)

    fun showBadge(badge: Badge, periodItem: PeriodItem)

    fun showStatuses(statuses: List<SubscriptionStatus>, periodItem: PeriodItem)

    fun showCancelDialog(periodItem: PeriodItem)

    fun showDownloadOptions(periodItem: PeriodItem, badge: Badge?)

    /**
     * showLoading and hideLoading cover auto-renew and receipt download; the Details pair covers
     * only the details load, so the two indicators can overlap.
     */
    fun showLoading()

    fun showDetailsLoading()

    fun hideLoading()

    fun hideDetailsLoading()

    fun showLoadSubscriptionError(throwable: Throwable)

    fun showErrorDialog(throwable: Throwable)

    fun showDownloadReceipt(downloadReceipt: DownloadReceipt)
}
