/*
 * Loads the stations and parks of the app's contract, named by a string resource, and keeps the
 * last successful pair in data. Because the class is a singleton, data is shared app-wide. Later
 * calls reuse data unless forceRefresh is set. The streams are owned, so dispose cancels a load
 * that is still running.
 */
package usecases

import android.content.Context
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataPark
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Loads the contract's open data (stations and parks) and keeps the last load in [data].
 */
@Singleton
class LoadOpenDataUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: VlsApi
) : DisposableUseCase() {

    /**
     * @param withParks false reloads the stations only and keeps the parks already loaded
     */
    class OpenDataParams(val forceRefresh: Boolean, val withParks: Boolean = true)

    class Result(val zones: List<OpenDataPark>, val stations: List<OpenDataStation>)

    /** Empty before the first load. */
    var data = Result(emptyList(), emptyList())
        private set
    private var loaded = false

    fun execute(params: OpenDataParams): Observable<Result> {
        // The cache serves a result only after a load has succeeded; before that, the call loads
        // even without forceRefresh.
        if (!params.forceRefresh && loaded) return Observable.just(data)
        val contract = context.getString(R.string.contract_name)
        // fromCallable reads data.zones when the zip subscribes, so the parks kept from the last
        // load are reused.
        val parks = if (params.withParks) api.getParks(contract) else Single.fromCallable { data.zones }
        return Single.zip(api.getStations(contract), parks) { stations, zones -> Result(zones, stations) }
            .doOnSuccess {
                data = it
                // Set together with data, so the check above serves data only after a load has
                // filled it.
                loaded = true
            }
            .toObservable()
            .owned()
    }
}
