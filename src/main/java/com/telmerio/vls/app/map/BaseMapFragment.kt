/*
 * Gives map screens a lifecycle for their map. Each new view attaches the view model to an empty
 * map view. A one-time ready step then runs when restoreState is called: it turns on location if
 * the permission is held, then calls the two hooks that subclasses override, in that order.
 * Resuming applies location again, and destroying the view clears the ready flag, so the next view
 * goes through the step again.
 */
package com.telmerio.vls.app.map

import android.content.Intent
import android.os.Bundle
import app.intent.setOrder
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.map.EmptyMapView
import app.map.LocationSourceImpl
import bluetooth.BluetoothHelper
import com.telmerio.cyclocity.vls.domain.model.Order
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.app.navigation.NavigationActivity
import config.SignInBehavior
import mapcore.MapWrapper
import javax.inject.Inject

/**
 * Hosts the map layer of a screen. With no map renderer here, the map view is [EmptyMapView]. The
 * map is ready once the view exists and the behaviour is loaded: [onMapReady], then
 * [onMapWrapperReady], run at that point, once per view.
 */
abstract class BaseMapFragment : BaseFragment() {

    @Inject
    lateinit var behavior: SignInBehavior

    @Inject
    lateinit var bluetoothHelper: BluetoothHelper

    @Inject
    lateinit var locationSource: LocationSourceImpl

    /**
     * Scoped to this fragment, so the same instance is kept across views, while each view attaches
     * a fresh EmptyMapView to it.
     */
    val mapViewModel: MapWrapper by lazy { ViewModelProvider(this)[MapWrapper::class.java] }

    /**
     * The cast throws when the host is any other activity.
     */
    val compatActivity: NavigationActivity
        get() = requireActivity() as NavigationActivity

    private var mapReady = false
    /**
     * The bundle from the last onViewCreated, passed on to onMapReady when the ready step runs.
     */
    private var savedState: Bundle? = null

    fun isMapReady() = mapReady

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedState = savedInstanceState
        mapViewModel.attach(EmptyMapView())
    }

    override fun restoreState(args: Bundle?) {
        // Runs once per view: a second call, or a call made before a view exists, does nothing.
        if (mapReady || view == null) return
        mapReady = true
        enableLocation()
        onMapReady(savedState)
        onMapWrapperReady(mapViewModel)
    }

    override fun onResume() {
        super.onResume()
        // Location is turned on again here, so a permission granted while the screen was away
        // takes effect once the map is ready.
        if (mapReady) enableLocation()
    }

    override fun onDestroyView() {
        mapReady = false
        super.onDestroyView()
    }

    private fun enableLocation() {
        if (compatActivity.isLocationPermissionGranted()) mapViewModel.enableLocation(locationSource)
    }

    open fun onMapReady(savedInstanceState: Bundle?) {}

    open fun onMapWrapperReady(wrapper: MapWrapper) {}

    /**
     * Starts the card checkout for [order], for result. That page (the card provider's) is not in
     * this build: the intent names it by class.
     */
    fun startOrderActivity(order: Order, requestCode: Int) =
        startActivityForResult(Intent().setClassName(requireContext(), ORDER_ACTIVITY).setOrder(order), requestCode)

    companion object {
        const val ORDER_ACTIVITY = "com.telmerio.vls.app.pay.PayActivity"
    }
}
