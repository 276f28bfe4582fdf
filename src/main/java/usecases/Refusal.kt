/*
 * Turns a back-end 409 refusal into a Refusal, read with Jackson from the error message, and
 * drives the retry loop that booking and release share. send resends with the chosen subscription
 * id after a SUBSCRIPTION_CHOICE, and hands every other refusal to onRefusal. When onRefusal
 * returns null, send falls back to the exception that toException maps. The properties are vars
 * with defaults, so a reply that lacks a field keeps the default.
 */
package usecases

import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import com.telmerio.cyclocity.vls.domain.map.exception.LocationException
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.rewards.RewardsException
import io.reactivex.Single

/**
 * What the back end asks of a booking or release it refused (409): a choice of subscription, a
 * rewards check, or the reason it can't be done.
 */
class Refusal {
    var code = ""
    var subscriptions: List<Subscription> = emptyList()
    var offers: List<Offer> = emptyList()
    var configuration: Configuration? = null

    /**
     * Unknown codes give null, and send then fails with the original HTTP error.
     */
    fun toException(): Throwable? = when (code) {
        "UNAUTHENTICATED" -> AccountsException.Unauthenticated()
        "LOCKED" -> AccountsException.Locked()
        "INVALID_PAYMENT" -> AccountsException.InvalidPayment()
        "NO_SUBSCRIPTION" -> AccountsException.NoSubscription()
        "PROXIMITY" -> LocationException.Proximity()
        "REWARDS_INSUFFICIENT" -> RewardsException.Insufficient()
        "REWARDS_NOT_CONFIGURED" -> RewardsException.NotConfigured()
        else -> null
    }
}

/** The bike to book or release, and the rider's answers so far. */
data class TransactionRequest(
    val stationNumber: Int,
    val bikeNumber: Int,
    val subscriptionId: String? = null,
    val points: Int? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/**
 * Sends [request]; on a subscription choice, asks [selectSubscription] and sends again with it;
 * other refusals go to [onRefusal] with the request they answer, and else end in their exception.
 */
fun <T> ObjectMapper.send(
    request: TransactionRequest,
    call: (TransactionRequest) -> Single<T>,
    selectSubscription: (List<Subscription>, List<Offer>) -> Single<Subscription>,
    onRefusal: (Refusal, TransactionRequest) -> Single<T>? = { _, _ -> null },
): Single<T> = call(request).onErrorResumeNext { error: Throwable ->
    val refusal = (error as? RetrofitApiException)?.takeIf { it.code == 409 }?.message?.let { readValue(it, Refusal::class.java) }
    when {
        // Anything other than a 409 RetrofitApiException with a message passes on untouched.
        refusal == null -> Single.error(error)
        // Recurses: the resend goes through send again, so a second refusal is handled the same
        // way. The new request keeps every earlier field and adds subscriptionId.
        refusal.code == "SUBSCRIPTION_CHOICE" -> selectSubscription(refusal.subscriptions, refusal.offers)
            .flatMap { send(request.copy(subscriptionId = it.id), call, selectSubscription, onRefusal) }
        else -> onRefusal(refusal, request) ?: Single.error(refusal.toException() ?: error)
    }
}
