package app.map

import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.telmerio.cyclocity.vls.domain.map.exception.LocationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import l4.b_2
import u4.j_2
import u4.k_2
import zn.m_2

/**
 * Forwards provider locations to the map's listener and caches the latest one in [lastLocation].
 */
internal class LocationSourceImpl(private val mProvider: b_2) : m4.d_2 {

    private var listener: m4.d_2.a_2? = null

    private var locationCallback: l4.d_2? = null
    var lastLocation: Location? = null
        private set

    /**
     * A new listener replaces the old one; updates are registered only once.
     */
    override fun a(listener: m4.d_2.a_2) {
        this.listener = listener
        startUpdates()
    }

    /**
     * Drops the listener and unregisters the continuous updates callback.
     */
    override fun deactivate() {
        this.listener = null
        stopUpdates()
    }

    fun updateLocation(location: Location) {
        lastLocation = location
        listener?.onLocationChanged(location)
    }

    fun requestSingleUpdate(): j_2<Location> {
        val source = k_2<Location>()
        // Priority 100 is high accuracy; intervals and expiration are in milliseconds
        val request = LocationRequest.d().N(100)
                .H(10000L)
                .D(5000L)
                .x(10000L)
                .K(1)
        val callback = object : l4.d_2() {
            override fun onLocationResult(result: LocationResult) {
                // Removes itself on the first result, so this request delivers a single location.
                mProvider.p(this)

                val location: Location = result.d()
                updateLocation(location)
                source.c(result.d())
            }
        }
        mProvider.q(request, callback, Looper.getMainLooper())
        return source.a()
    }

    fun requestLastLocation(): j_2<Location> {
        val source = k_2<Location>()
        if (lastLocation != null) {
            // The cached location is re-sent to the listener before the task completes.
            updateLocation(lastLocation!!)
            source.c(lastLocation)
        } else {
            mProvider.o().c { handleLastLocation(source, it) }
        }
        return source.a()
    }

    // Falls back to the last known location when a fresh update times out (10 s)
    fun requestLocation(executor: Executor): m_2<Location> {
        return ib.e_2.j(requestSingleUpdate(), executor)
                .z0(10000L, TimeUnit.MILLISECONDS)
                .f0(ib.e_2.j(this.requestLastLocation(), executor).z0(10000L, TimeUnit.MILLISECONDS))
    }

    private fun handleLastLocation(source: k_2<Location>, task: j_2<Location>) {
        // A failed task or a null result fails the source, using LocationException.Unavailable
        // when the task has no error.
        val location = if (task.q()) task.m() else null
        if (location != null) {
            updateLocation(location)
            source.c(location)
        } else {
            source.b(task.l() ?: LocationException.Unavailable())
        }
    }

    private fun startUpdates() {
        // Prevents a second activation from registering a duplicate callback.
        if (locationCallback != null) {
            return
        }
        val request = LocationRequest.d().N(100)
                .H(10000L)
                .D(5000L)

        val callback = object : l4.d_2() {
            override fun onLocationResult(result: LocationResult) {
                // Every location in the result is forwarded and cached, so [lastLocation] ends on
                // the last one.
                result.g().forEach { updateLocation(it) }
            }
        }
        mProvider.q(request, callback, Looper.getMainLooper())
        locationCallback = callback
    }

    private fun stopUpdates() {
        // No-op when updates were never started.
        locationCallback?.run {
            this@LocationSourceImpl.mProvider.p(this)
            locationCallback = null
        }
    }
}
