/*
 * Bike actions for a trip go through BikeLink. It checks that Bluetooth is on and, for some
 * actions, asks the rider first, then calls the back end's bike endpoints with the signed-in user
 * id. ObserveBikeUseCase polls the bike's state and reports each reading. The overflow and via use
 * cases first pick the nearest station and turn the back end's error codes into their own
 * exceptions. Every use case wraps its stream with owned() from DisposableUseCase.
 */
package usecases

import android.bluetooth.BluetoothManager
import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.map.exception.CGVException
import com.telmerio.cyclocity.vls.domain.map.exception.LocationException
import com.telmerio.cyclocity.vls.domain.map.exception.OverflowException
import com.telmerio.cyclocity.vls.domain.map.exception.ViaException
import com.telmerio.cyclocity.vls.domain.model.cgv.BikeState
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import geo.LocationUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/*
 * The ongoing trip's bike actions. The bike's lock (the "CGV" link) is not rebuilt: its state per
 * trip is held by the back end, which these use cases reach through the data layer; the phone's
 * Bluetooth adapter must be on to reach it.
 */

/** The bike's lock of the rider's trip, over the phone's Bluetooth. */
class BikeLink @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: VlsApi,
    private val accountManager: AccountManager
) {
    /**
     * False when the system has no BluetoothManager or no adapter, so a phone without Bluetooth
     * counts as off.
     */
    private fun bluetoothOn() =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter?.isEnabled == true

    /** Fails with HardwareDisabled while Bluetooth is off. */
    fun state(trip: Trip): Single<BikeState> = Single.defer {
        // The check sits inside defer, so it runs on each subscription, and thus on each poll of
        // ObserveBikeUseCase. It needs a signed-in user id, and the response map must hold a
        // "state" key, or getValue fails the Single.
        if (!bluetoothOn()) Single.error(CGVException.HardwareDisabled())
        else api.getBike(accountManager.userId!!, trip.tripId).map { it.getValue("state") }
    }

    /**
     * Asks the lock to [action] (unlock, stopMinute, overflow, forceUnlock). With [ask], the rider
     * is asked first to use Bluetooth, unless a yes is stored with do-not-ask; a no fails with
     * HardwareDisabled.
     */
    fun act(trip: Trip, action: String, ask: (() -> Single<Boolean>)? = null, body: Map<String, Any?> = emptyMap()): Single<Boolean> {
        // The prompt is skipped both when there is no ask and when accountManager.isVlsActive() is
        // true. defer runs ask only on subscription, and again on every new subscription.
        val allowed = if (ask == null || accountManager.isVlsActive()) Single.just(true) else Single.defer(ask)
        // Success always gives true. A refusal, Bluetooth being off, or a failed request are
        // errors, never false.
        return allowed.flatMap { yes ->
            if (!yes || !bluetoothOn()) Single.error(CGVException.HardwareDisabled())
            else api.bikeAction(accountManager.userId!!, trip.tripId, action, body).toSingleDefault(true)
        }
    }
}

/**
 * Polls the lock's state through BikeLink and reports each reading as a Result.
 */
class ObserveBikeUseCase @Inject constructor(private val link: BikeLink) : DisposableUseCase() {
    class Params(val trip: Trip, val onConnecting: () -> Completable)

    class Result(val currentState: BikeState, val previousState: BikeState, val isStateChanged: Boolean)

    /** The trip followed by the running observation and its lock's last state. */
    @Volatile private var following: Pair<String?, BikeState>? = null

    /** Follows the lock until disposed; one observation at a time: one for the trip followed goes on from its last state. */
    fun execute(params: Params): Observable<Result> {
        // The observation resumes only for the same trip; otherwise the first reading is compared
        // with UNKNOWN. from is read before dispose(), because an ending observation's doFinally
        // clears following.
        val from = following?.takeIf { it.first == params.trip.tripId }?.second ?: BikeState.UNKNOWN
        dispose()
        // onConnecting must complete before the first poll. Polls start at once and then repeat
        // every POLL_SECONDS, and concatMapSingle waits for each reading before taking the next.
        // scan pairs each reading with the one before it, and skip(1) drops the seed. For example,
        // resuming from state P, the readings P then Q give a result with changed false, then Q
        // with previous P and changed true. Any failed reading ends the observation with that
        // error.
        return params.onConnecting()
            .andThen(Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS))
            .concatMapSingle { link.state(params.trip) }
            .scan(Result(from, BikeState.UNKNOWN, false)) { last, state ->
                Result(state, last.currentState, state != last.currentState)
            }
            .skip(1)
            .doOnNext { following = params.trip.tripId to it.currentState }
            .doFinally { following = null }
            .owned()
    }

    companion object {
        const val POLL_SECONDS = 1L
    }
}

/**
 * Sends "stopMinute" through BikeLink, asking the rider first through askBluetooth.
 */
class ActivateStopMinuteUseCase @Inject constructor(private val link: BikeLink) : DisposableUseCase() {
    class Params(val trip: Trip, val askBluetooth: () -> Single<Boolean>)

    fun execute(params: Params): Single<Boolean> = link.act(params.trip, "stopMinute", params.askBluetooth).owned()
}

/** The station nearest to [location], within [NEAR_METERS]: Unavailable without a location, Proximity when none is near. */
private fun nearStation(stations: List<OpenDataStation>, location: Location?): OpenDataStation {
    location ?: throw LocationException.Unavailable()
    // The nearest station is found first and only then checked against NEAR_METERS. With stations
    // at 120 and 300, the one at 120 is returned, and if the nearest is at 180, Proximity is
    // thrown. An empty station list also throws Proximity.
    return stations.minByOrNull { LocationUtils.distanceBetween(location, it.position) }
        ?.takeIf { LocationUtils.distanceBetween(location, it.position) <= NEAR_METERS } ?: throw LocationException.Proximity()
}

const val NEAR_METERS = 150f

/**
 * The back end's error code from a RetrofitApiException. It is null for any other error, which
 * then matches no mapped code.
 */
private val Throwable.code get() = (this as? RetrofitApiException)?.error?.code

/** Asks the lock to end the trip at the nearest station's overflow places, which the back end grants only at a full station. */
class ActivateOverflowUseCase @Inject constructor(private val link: BikeLink) : DisposableUseCase() {
    class Params(val trip: Trip, val stations: List<OpenDataStation>, val location: Location?, val askBluetooth: () -> Single<Boolean>)

    /**
     * fromCallable turns nearStation's exceptions into the Single's error, and the station number
     * goes in the request body. Known codes become OverflowException subtypes, while location,
     * Bluetooth and other errors pass through unchanged.
     */
    fun execute(params: Params): Single<Boolean> = Single.fromCallable { nearStation(params.stations, params.location) }
        .flatMap { link.act(params.trip, "overflow", params.askBluetooth, mapOf("station" to it.number)) }
        .onErrorResumeNext { e: Throwable ->
            Single.error(
                when (e.code) {
                    "STATION_NOT_FULL" -> OverflowException.StationNotFull()
                    "OVERFLOW_DISABLED" -> OverflowException.Disabled()
                    "NO_OVERFLOW_STANDS" -> OverflowException.StandsUnavailable()
                    else -> e
                }
            )
        }
        .owned()
}

/** Grants the rider free minutes at the nearest station when it is full, on the subscription the rider picks. */
class ActivateViaUseCase @Inject constructor(@ApplicationContext private val context: Context, private val api: VlsApi) : DisposableUseCase() {
    /**
     * The user id comes from the params, not from AccountManager. selectSubscription is used only
     * when there are two or more current subscriptions.
     */
    class Params(
        val userId: UUID,
        val stations: List<OpenDataStation>,
        val location: Location?,
        val selectSubscription: (List<Subscription>, List<Offer>) -> Observable<Subscription>
    )

    /**
     * With zero or one current subscription, nobody is asked and the first id, if any, is used.
     * With more, the contract's offers are loaded and the first subscription that
     * selectSubscription emits is taken; an empty selection fails with NoSuchElementException. A
     * STATION_NOT_FULL refusal becomes StationNotFullViaException, carrying the station number and
     * the availableStands value read from the error message as JSON, where a missing field reads
     * as 0. This mapping covers the subscription, offer and via requests, but not nearStation.
     */
    fun execute(params: Params): Single<Boolean> = Single.fromCallable { nearStation(params.stations, params.location) }
        .flatMap { station ->
            api.getSubscriptions(params.userId, SubscriptionPeriod.Type.CURRENT).flatMap { subscriptions ->
                if (subscriptions.size < 2) Single.just(subscriptions.firstOrNull()?.id.orEmpty())
                else api.getOffers(context.getString(R.string.contract_name))
                    .flatMap { params.selectSubscription(subscriptions, it).firstOrError() }.map { it.id }
            }.flatMap { api.via(params.userId, mapOf("station" to station.number, "subscription" to it)).toSingleDefault(true) }
                .onErrorResumeNext { e: Throwable ->
                    Single.error(
                        if (e.code != "STATION_NOT_FULL") e
                        else ViaException.StationNotFullViaException(ObjectMapper().readTree(e.message).path("availableStands").asInt(), station.number)
                    )
                }
        }
        .owned()
}

/**
 * Sends "forceUnlock" through BikeLink after the askBluetooth prompt.
 */
class ForceUnlockBikeUseCase @Inject constructor(private val link: BikeLink) : DisposableUseCase() {
    class Params(val trip: Trip, val askBluetooth: () -> Single<Boolean>)

    fun execute(params: Params): Single<Boolean> = link.act(params.trip, "forceUnlock", params.askBluetooth).owned()
}

class UnlockBikeUseCase @Inject constructor(private val link: BikeLink) : DisposableUseCase() {
    /**
     * Unlike the other actions, no prompt is given: only the Bluetooth check runs before "unlock".
     */
    fun execute(trip: Trip): Single<Boolean> = link.act(trip, "unlock").owned()
}

/** The subscription period that a due month renews, with its offer and the renewal's order. */
class LoadSubscriptionUseCase @Inject constructor(private val api: VlsApi) : DisposableUseCase() {
    class Params(val userId: UUID, val dueMonth: UUID)

    /**
     * A single request: the due month's details become a PeriodItem for its offer, with the
     * renewal's order set on it before emission, and the Observable then completes.
     */
    fun execute(params: Params): Observable<PeriodItem> = api.getDueMonth(params.userId, params.dueMonth)
        .map { due -> due.details.toPeriodItem(due.offer).also { it.setOrder(due.order) } }
        .toObservable()
        .owned()
}
