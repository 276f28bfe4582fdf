/*
 * Fetches the live station by the open-data station's number and pairs it with the items
 * BikeMapper builds from its bikes and bookings. The last result is kept in output.
 */
package usecases

import app.mapper.BikeMapper
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.station.Station
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import stationitem.StationItem
import javax.inject.Inject

/**
 * Loads the live station behind an open-data one and keeps the last result.
 */
class LoadStationUseCase @Inject constructor(private val api: VlsApi) {

    class LoadStationResult(val station: Station, val items: List<StationItem>)

    /**
     * Reading it before a load succeeds throws, so callers check isLoaded first.
     */
    lateinit var output: LoadStationResult

    val isLoaded: Boolean
        get() = this::output.isInitialized

    fun execute(station: OpenDataStation): Single<LoadStationResult> =
        api.getStation(station.number)
            .map { LoadStationResult(it, BikeMapper.bikesWithBookings(it.bikes, it.bookings)) }
            .doOnSuccess { output = it }
}
