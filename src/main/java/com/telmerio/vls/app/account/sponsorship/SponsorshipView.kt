/*
 * Callbacks the sponsorship presenter drives: outcome reporting and a loading indicator.
 */
package com.telmerio.vls.app.account.sponsorship

import mvp.MvpView

interface SponsorshipView : MvpView<SponsorshipPresenter> {
    fun showSuccess()
    fun showCreateSponsorshipError(error: Throwable)
    fun showLoading()
    fun hideLoading()
}
