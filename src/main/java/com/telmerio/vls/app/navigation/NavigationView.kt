/*
 * Screen operations the navigation presenter drives: tab switching and lookup, plus the terms,
 * update, rating, contract and trip-ended dialogs, and refresh.
 */
package com.telmerio.vls.app.navigation

import mvp.BaseView
import com.telmerio.cyclocity.vls.domain.messages.model.notification.TripEndedNotification

interface NavigationView : BaseView<NavigationPresenterContract> {

    /**
     * Receives R.id.nav_map, tab values from getDefaultTab() or getCurrentTab(), or a nonzero
     * index passed to the presenter.
     */
    fun navigateTo(targetId: Int)

    fun getDefaultTab(): Int

    fun getCurrentTab(): Int

    fun hasAcceptedTerms(): Boolean

    fun showTermsDialog()

    fun showForcedUpdate()

    fun showOptionalUpdate()

    fun showRatingExpired()

    fun showContract()

    fun showTripEnded(notification: TripEndedNotification?)

    fun renderState()

    fun showRefresh()
    /**
     * Refresh data used by this view
     */
    fun refreshData()
}
