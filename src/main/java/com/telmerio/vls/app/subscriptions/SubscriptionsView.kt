/*
 * Calls the presenter makes on the fragment: turn loading on or off, show the loaded periods, or
 * report a load error.
 */
package com.telmerio.vls.app.subscriptions

import mvp.BaseView
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem

/**
 * Subscriptions view interface
 *
 */
internal interface SubscriptionsView : BaseView<PresenterContract> {

    fun showSubscriptions(items: List<PeriodItem>)

    fun showError(error: Throwable)

    fun showLoading()

    fun hideLoading()
}
