package account

import java.util.UUID
import mvp.BasePresenter

/**
 * Presenter side of the account screen; the fragment view calls into it.
 */
interface AccountView : BasePresenter {
    fun showLoading()
    fun hideLoading()

    /**
     * deviceId identifies the device reported as unregistered.
     */
    fun showDeviceUnregistered(deviceId: UUID)

    fun showContent()
    fun showOffers()
}
