/*
 * Releases a bike once the rider's location is known. The location Single is subscribed first, and
 * its coordinates go into the request sent through send. Only subscription choices are answered;
 * every other refusal, such as PROXIMITY, ends in its mapped exception.
 */
package usecases

import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.station.Station
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import io.reactivex.Single
import transaction.ReleaseResult
import javax.inject.Inject

/**
 * Releases a bike of the station for the signed-in account, from the rider's location: the back
 * end refuses it away from the station.
 */
class ReleaseBikeUseCase @Inject constructor(
    private val api: VlsApi,
    private val accountManager: AccountManager,
    private val mapper: ObjectMapper,
) {
    class ReleaseBikeInput(
        val bike: Bike,
        val location: Single<Location>,
        val station: Station,
        val openDataStation: OpenDataStation,
        val selectSubscription: (List<Subscription>, List<Offer>) -> Single<Subscription>,
    )

    fun execute(input: ReleaseBikeInput): Single<ReleaseResult> {
        /**
         * Signed out, the call fails at once without waiting for the location.
         */
        val userId = accountManager.userId ?: return Single.error(AccountsException.Unauthenticated())
        return input.location.flatMap { location ->
            val request = TransactionRequest(input.openDataStation.number, input.bike.number,
                latitude = location.latitude, longitude = location.longitude)
            // No onRefusal is passed, so the default, which returns null, applies to every refusal
            // except a subscription choice.
            mapper.send(request, { api.release(userId, it) }, input.selectSubscription)
        }
    }
}
