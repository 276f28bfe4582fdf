/*
 * Declares the calls the account screen's view makes on its presenter: loading state, signing a
 * device out, loading content and showing offers.
 */
package account

import java.util.UUID
import mvp.BasePresenter

/**
 * Presenter side of the account screen; the fragment view calls into it.
 */
interface AccountPresenterContract : BasePresenter {
    fun showLoading()
    fun hideLoading()

    /**
     * deviceId identifies the device reported as unregistered.
     */
    fun signOut(deviceId: UUID)

    fun loadContent()
    fun showOffers()
}
