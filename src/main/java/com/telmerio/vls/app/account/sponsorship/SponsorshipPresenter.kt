/*
 * Presenter contract: the view hands it the email to submit.
 */
package com.telmerio.vls.app.account.sponsorship

import mvp.MvpPresenter

interface SponsorshipPresenter : MvpPresenter {
    fun submitEmail(email: String)
}
