package usecases

import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.domain.model.cgv.BikeState
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/*
 * The ongoing trip's bike actions, declared for the map: the map-trip issue writes their work
 * (the bike's lock link and the back end's routes).
 */

class ObserveBikeUseCase @Inject constructor() : DisposableUseCase() {
    class Params(val trip: Trip, val onConnecting: () -> Completable)

    class Result(val currentState: BikeState, val previousState: BikeState, val isStateChanged: Boolean)

    fun execute(params: Params): Observable<Result> = TODO("bike link")
}

class ActivateStopMinuteUseCase @Inject constructor() : DisposableUseCase() {
    class Params(val trip: Trip, val askBluetooth: () -> Single<Boolean>)

    fun execute(params: Params): Single<Boolean> = TODO("bike link")
}

class ActivateOverflowUseCase @Inject constructor() : DisposableUseCase() {
    class Params(val trip: Trip, val stations: List<OpenDataStation>, val location: Location?, val askBluetooth: () -> Single<Boolean>)

    fun execute(params: Params): Single<Boolean> = TODO("bike link")
}

class ActivateViaUseCase @Inject constructor() : DisposableUseCase() {
    class Params(
        val userId: UUID,
        val stations: List<OpenDataStation>,
        val location: Location?,
        val selectSubscription: (List<Subscription>, List<Offer>) -> Observable<Subscription>
    )

    fun execute(params: Params): Single<Boolean> = TODO("bike link")
}

class ForceUnlockBikeUseCase @Inject constructor() : DisposableUseCase() {
    class Params(val trip: Trip, val askBluetooth: () -> Single<Boolean>)

    fun execute(params: Params): Single<Boolean> = TODO("bike link")
}

class UnlockBikeUseCase @Inject constructor() : DisposableUseCase() {
    fun execute(trip: Trip): Single<Boolean> = TODO("bike link")
}

class LoadSubscriptionUseCase @Inject constructor() : DisposableUseCase() {
    class Params(val userId: UUID, val dueMonth: UUID)

    fun execute(params: Params): Observable<PeriodItem> = TODO("subscriptions")
}
