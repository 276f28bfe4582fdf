/*
 * Fetches the signed-in rider's ongoing trip and mirrors it in ongoingTrip, which is shared
 * app-wide because the class is a singleton. A 404 from the API means there is no trip, and the
 * stream then completes empty; other errors pass on. The field is cleared at each subscription, so
 * it holds a trip only while the last load found one.
 */
package usecases

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Loads the rider's ongoing trip. It completes empty when signed out or without a trip.
 */
@Singleton
class OngoingTripUseCase @Inject constructor(
    private val api: VlsApi,
    private val accountManager: AccountManager
) : DisposableUseCase() {

    class Params(val refresh: Boolean, val forceActivate: Boolean)

    /** [waitingTime]: in ms, while the trip waits for its bike. */
    class Result @JsonCreator constructor(
        @JsonProperty("trip") val trip: Trip,
        @JsonProperty("waitingTime") val waitingTime: Long?
    )

    var ongoingTrip: Trip? = null
        private set

    fun execute(params: Params): Observable<Result> {
        // Signed out, no request is made, and the field is cleared when the empty stream
        // completes.
        val userId = accountManager.userId ?: return Observable.empty<Result>().doOnComplete { ongoingTrip = null }
        return api.getOngoingTrip(userId)
            .toObservable()
            .onErrorResumeNext { error: Throwable ->
                if (error is RetrofitApiException && error.code == 404) Observable.empty() else Observable.error(error)
            }
            .doOnSubscribe { ongoingTrip = null }
            .doOnNext { ongoingTrip = it.trip }
            .owned()
    }
}
