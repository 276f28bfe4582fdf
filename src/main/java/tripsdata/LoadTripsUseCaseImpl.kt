/*
 * Forwards only the user id to VlsApi.getTrips and returns its Single as is, with nothing kept,
 * filtered or reordered here.
 */
package tripsdata

import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import tripsdomain.LoadTripsUseCase
import javax.inject.Inject

/**
 * Fetches the account's trips from the back end.
 */
class LoadTripsUseCaseImpl @Inject constructor(private val api: VlsApi) : LoadTripsUseCase {
    override fun execute(params: LoadTripsUseCase.Params): Single<List<Trip>> = api.getTrips(params.userId)
}
