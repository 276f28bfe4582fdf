/*
 * Declares what the CAB screen offers its presenter: getters for the form's fields, the device's
 * location and its settings state, and show calls for loading, results and errors.
 */
package contract

import com.telmerio.cyclocity.vls.core.domain.model.account.Address
import com.telmerio.cyclocity.vls.core.domain.model.cab.LocalisationCode
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import io.reactivex.Observable
import mvp.MvpView

/**
 * The CAB form: what the rider typed, the device's position, and what the form shows.
 */
interface CABView : MvpView<CABPresenterContract> {
    fun showMapUI()
    fun showRequiredFieldsError()
    fun getAddress(): Address
    /**
     * Nullable, unlike getAddress, so the presenter must handle a missing code.
     */
    fun getLocalisationCode(): LocalisationCode?
    fun showAddress(address: Address)
    /**
     * Returns a stream rather than a value, so the presenter subscribes to it to get the position.
     */
    fun getMyLocation(): Observable<Location>
    fun showSendError()
    fun showSendCABSuccess()
    fun isSwitchChecked(): Boolean
    fun getComment(): String
    fun getBikeNumber(): Long?
    fun isPrefilled(): Boolean
    fun showGeocodeLocationError(error: Throwable)
    fun showGeocodeError(error: Throwable)
    fun openLocationSettings()
    fun isLocationEnabled(): Boolean
    fun showLoading()
    fun hideLoading()
    fun showError(error: Throwable)
}
