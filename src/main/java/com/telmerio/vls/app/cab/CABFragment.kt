/*
 * Shows a bike report form and acts as the view for CABPresenterContract. Button taps are only
 * forwarded to the presenter, which then reads the form through the getters and reports back
 * through the show methods. The presenter is attached in onAttach, but the getters call
 * requireView, so they only work while the view from onCreateView exists. The device location
 * comes from a permission step followed by one location request, mapped to the domain Location.
 * After a successful send, a dialog leads to showMapUI, which either closes the hosting self-care
 * list activity or moves on to the map.
 */
package com.telmerio.vls.app.cab

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.fragment.findNavController

import config.SignInBehavior
import com.telmerio.cyclocity.vls.core.domain.model.account.Address
import com.telmerio.cyclocity.vls.core.domain.model.cab.LocalisationCode
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.core.widget.InputText
import com.telmerio.vls.app.permissions.PermissionChecker
import com.telmerio.vls.app.selfcare.list.SelfCareListActivity
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.reactivex.grantLocationPermission
import contract.CABPresenterContract
import contract.CABView
import dialog.LocationPermissionDialog
import extensions.isLocationEnabled
import extensions.openLocationSettings
import app.intent.navigateSafe
import app.map.LocationSourceImpl
import mapper.GoogleMapper
import dagger.hilt.android.AndroidEntryPoint
import com.telmerio.vls.app.base.BaseFragment
import io.reactivex.Observable

import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class CABFragment : Hilt_CABFragment(),
                    CABView {
    /**
     * Supplies the country code added to every address read from the form.
     */
    @Inject lateinit var behavior: SignInBehavior
    @Inject override lateinit var presenter: CABPresenterContract
    @Inject lateinit var permissionChecker: PermissionChecker
    @Inject lateinit var myLocationSource: LocationSourceImpl

    /**
     * Never reassigned, so isPrefilled always reports true to the presenter.
     */
    private val prefilled: Boolean = true

    /**
     * Reached from the success dialog. Inside SelfCareListActivity, the activity is finished with
     * RESULT_OK so its caller receives the outcome; any other host follows the cab-to-map
     * navigation action.
     */
    override fun showMapUI() {
        val activity = requireActivity()
        if (activity is SelfCareListActivity) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
        else {
            findNavController().navigateSafe(R.id.action_cab_to_map)
        }
    }

    override fun showRequiredFieldsError() {
        AndroidUtils.showMessage(requireBaseActivity(), R.string.cab_required_fields)
    }

    /**
     * The second Address argument is always null, and the country comes from behavior rather than
     * the form; the presenter calls isComplete on this result before sending.
     */
    override fun getAddress(): Address = with(requireView()) {
        Address(findViewById<InputText>(R.id.streetInput).text,
                null,
                findViewById<InputText>(R.id.cityInput).text,
                findViewById<InputText>(R.id.zipCodeInput).text,
                behavior.countryCode())
    }

    /**
     * The public button is tested first, so it wins if both report checked; with neither checked,
     * null is passed on to the presenter as the location code.
     */
    override fun getLocalisationCode(): LocalisationCode? = when {
        requireView().findViewById<RadioButton>(R.id.lc_public).isChecked  -> LocalisationCode.V
        requireView().findViewById<RadioButton>(R.id.lc_private).isChecked -> LocalisationCode.P
        else                                                               -> null
    }

    override fun showAddress(address: Address) {
        requireView().findViewById<InputText>(R.id.streetInput).setValue(address.street)
        requireView().findViewById<InputText>(R.id.zipCodeInput).setValue(address.zipCode)
        requireView().findViewById<InputText>(R.id.cityInput).setValue(address.city)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching here, before any view exists, means presenter callbacks that read the form
        // must not run until onViewCreated.
        attachPresenter(presenter, this)
        val productName = getString(R.string.product_name)
        val title = getString(R.string.title_activity_cab, productName)
        val selfCareActivity = requireActivity() as? SelfCareListActivity
        // A self-care host gets the title on its support action bar, and nothing is set if that
        // bar is null; other hosts get it as the activity title.
        if (selfCareActivity != null) {
            selfCareActivity.supportActionBar?.title = title
        } else {
            requireActivity().title = title
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_cab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val productName = getString(R.string.product_name)
        with(view) {
            // Hint and radio labels are formatted with the product name at runtime rather than
            // fixed in the layout.
            findViewById<InputText>(R.id.bike_number).setHint(getString(R.string.bike_number_hint, productName))
            view.findViewById<RadioButton>(R.id.lc_public).text =
                    getString(R.string.cab_localisation_public, productName)
            view.findViewById<RadioButton>(R.id.lc_private).text =
                    getString(R.string.cab_localisation_private, productName)
            findViewById<TextView>(R.id.use_my_location).setOnClickListener { presenter.useMyLocation() }
            findViewById<Button>(R.id.send).setOnClickListener { presenter.sendCAB() }
        }
    }

    /**
     * The location request is chained with andThen, so it starts only once the permission step
     * finishes and is skipped if that step errors; the lint suppression relies on this order. The
     * rationale callback shows LocationPermissionDialog.
     */
    @SuppressLint("MissingPermission")
    override fun getMyLocation(): Observable<Location> = permissionChecker.grantLocationPermission(
            requireBaseActivity(),
            getString(R.string.permission_location_open_park),
            ::showRationalLocationPermissionDialog
    ).andThen(
            myLocationSource.requestLocation(schedulers.mainExecutor)
    ).map { GoogleMapper.map(it) }

    override fun showSendError() {
        AndroidUtils.showMessage(requireBaseActivity(), R.string.send_cab_error)
    }

    override fun showSendCABSuccess() {
        val productName = getString(R.string.product_name)
        // The dialog's callback is showMapUI, so confirming it leaves the form; the title matches
        // the one built in onAttach.
        AndroidUtils.showDialog(requireBaseActivity(), R.string.send_cab_success, ::showMapUI)
                .setTitle(getString(R.string.title_activity_cab, productName))
    }

    override fun isSwitchChecked(): Boolean = requireView().findViewById<SwitchCompat>(R.id.switch_bike).isChecked

    override fun getComment(): String = requireView().findViewById<InputText>(R.id.comment).text

    /**
     * Empty or non-numeric input, for example "12a", becomes null, which makes the presenter show
     * the required-fields error instead of sending.
     */
    override fun getBikeNumber(): Long? = requireView().findViewById<InputText>(R.id.bike_number).text.toLongOrNull()

    override fun isPrefilled(): Boolean = prefilled

    override fun showGeocodeLocationError(error: Throwable) {
        AndroidUtils.showMessage(requireBaseActivity(), R.string.unavailable_location)
    }

    override fun showGeocodeError(error: Throwable) {
        AndroidUtils.showMessage(requireBaseActivity(), R.string.cab_geocode_address_error)
    }

    override fun openLocationSettings() {
        requireBaseActivity().openLocationSettings()
    }

    /**
     * The presenter checks this before asking for a location; false sends the user to the system
     * settings instead.
     */
    override fun isLocationEnabled(): Boolean = requireBaseActivity().isLocationEnabled()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showRationalLocationPermissionDialog() {
        LocationPermissionDialog(requireBaseActivity()).show()
    }
}
