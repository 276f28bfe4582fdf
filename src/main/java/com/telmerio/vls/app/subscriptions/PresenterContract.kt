/*
 * Extends the base presenter with a battery-subscription flag that the fragment reads.
 */
package com.telmerio.vls.app.subscriptions

import mvp.BasePresenter

internal interface PresenterContract : BasePresenter {
    val hasBatterySubscription: Boolean
}
