package com.telmerio.vls.app.navigation

import mvp.BasePresenter
import com.telmerio.cyclocity.vls.domain.messages.model.notification.NotificationType
import update.UpdateListener

/**
 * Navigation presenter contract. Through UpdateListener it also receives periodic update
 * callbacks. A null or unhandled notification type is ignored.
 */
interface NavigationPresenterContract : BasePresenter, UpdateListener {

    /**
     * Show notification received
     *
     * @param type notification type
     * @param content notification content
     */
    fun handleNotification(type: NotificationType?, content: Map<String, Any?>)

    /**
     * Show the contract if one is set
     */
    fun showContract()

    /**
     * Show content of the [NavigationFragment] view selected
     *
     * @param index index of the current view of the [NavigationFragment]
     */
    fun navigateTo(index: Int)

    /**
     * Whether the current app possesses an account
     *
     * @return whether the app has an account
     */
    fun hasAccount(): Boolean
}
