/*
 * Feeds device locations from a FusedLocationProviderClient to the map's LocationSource listener
 * and keeps the latest one in lastLocation. activate and deactivate start and stop continuous
 * high-accuracy updates on the main looper. Continuous updates, one-shot requests and cached
 * lookups all pass through updateLocation, so the cache and the listener stay in step.
 * requestLocation wraps the one-shot and last-known Tasks as Rx Observables and puts a time limit
 * on each.
 */
package app.map

import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.telmerio.cyclocity.vls.domain.map.exception.LocationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.Observable

class LocationSourceImpl(private val mProvider: FusedLocationProviderClient) : LocationSource {

    private var listener: LocationSource.OnLocationChangedListener? = null

    private var locationCallback: LocationCallback? = null
    var lastLocation: Location? = null
        private set

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        this.listener = listener
        startUpdates()
    }

    override fun deactivate() {
        this.listener = null
        stopUpdates()
    }

    /**
     * Updates the cache even when no listener is set, for example after deactivate, so later
     * requestLastLocation calls can reuse it.
     */
    fun updateLocation(location: Location) {
        lastLocation = location
        listener?.onLocationChanged(location)
    }

    /**
     * Asks for exactly one fix that expires after 10 s. The task is completed only from
     * onLocationResult, so if no fix arrives it stays pending, and the caller has to bound the
     * wait itself.
     */
    fun requestSingleUpdate(): Task<Location> {
        val source = TaskCompletionSource<Location>()
        // Priority 100 is high accuracy; intervals and expiration are in milliseconds
        val request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000L)
                .setFastestInterval(5000L)
                .setExpirationDuration(10000L)
                .setNumUpdates(1)
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Removing its own callback after the first result keeps later results from
                // completing the same source twice.
                mProvider.removeLocationUpdates(this)

                val location: Location = result.lastLocation
                updateLocation(location)
                source.setResult(result.lastLocation)
            }
        }
        mProvider.requestLocationUpdates(request, callback, Looper.getMainLooper())
        return source.task
    }

    fun requestLastLocation(): Task<Location> {
        val source = TaskCompletionSource<Location>()
        // A cached location is pushed to the listener again before the task completes, so an
        // active map receives it as well.
        if (lastLocation != null) {
            updateLocation(lastLocation!!)
            source.setResult(lastLocation)
        } else {
            mProvider.lastLocation.addOnCompleteListener { handleLastLocation(source, it) }
        }
        return source.task
    }

    // Falls back to the last known location when a fresh update times out (10 s)
    fun requestLocation(executor: Executor): Observable<Location> {
        // Both Tasks are created here as call arguments, so the one-shot request and the
        // last-location lookup start as soon as this method runs, not when the fallback is needed.
        // If the fresh fix fails or sends nothing within 10 000 ms, the resulting TimeoutException
        // switches to the last-location stream, which also has a 10 000 ms limit.
        return observeTask(requestSingleUpdate(), executor)
                .timeout(10000L, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(observeTask(this.requestLastLocation(), executor).timeout(10000L, TimeUnit.MILLISECONDS))
    }

    /**
     * A failed task, or a successful task with a null result, ends in an exception. If the task
     * holds no exception of its own, LocationException.Unavailable is used.
     */
    private fun handleLastLocation(source: TaskCompletionSource<Location>, task: Task<Location>) {
        val location = if (task.isSuccessful) task.result else null
        if (location != null) {
            updateLocation(location)
            source.setResult(location)
        } else {
            source.setException(task.exception ?: LocationException.Unavailable())
        }
    }

    private fun startUpdates() {
        // Guards against registering a second callback when activate is called again.
        if (locationCallback != null) {
            return
        }
        val request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000L)
                .setFastestInterval(5000L)

        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Batched results are passed on in order, so lastLocation ends up holding the last
                // one in the list.
                result.locations.forEach { updateLocation(it) }
            }
        }
        mProvider.requestLocationUpdates(request, callback, Looper.getMainLooper())
        // The exact instance is stored so stopUpdates can unregister this same callback.
        locationCallback = callback
    }

    private fun stopUpdates() {
        // Does nothing when no updates are running, so a repeated deactivate does no harm. The
        // qualified this is needed because plain this inside run is the callback.
        locationCallback?.run {
            this@LocationSourceImpl.mProvider.removeLocationUpdates(this)
            locationCallback = null
        }
    }
}

/**
 * Emits the task's result, or its failure, once it completes; the listener runs on [executor].
 */
private fun <T : Any> observeTask(task: Task<T>, executor: Executor): Observable<T> = Observable.create { emitter ->
    task.addOnCompleteListener(executor) {
        val exception = it.exception
        if (exception != null) {
            // tryOnError drops the error silently if the subscriber has already disposed, instead
            // of passing it to RxJava's global handler.
            emitter.tryOnError(exception)
        } else {
            // On success, exactly one value is emitted and then the stream completes.
            emitter.onNext(it.result)
            emitter.onComplete()
        }
    }
}
