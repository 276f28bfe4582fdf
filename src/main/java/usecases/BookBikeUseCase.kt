/*
 * Books a bike for the signed-in account through the shared send helper, which resends after a
 * subscription choice. A refusal coded REWARDS that carries a configuration is handled here: the
 * caller's checkRewards decides, and a yes sends the booking again with the configuration's
 * points. Any other refusal ends in the exception that Refusal maps it to.
 */
package usecases

import booking.BookingResult
import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.station.Station
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.rewards.RewardsException
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Books a bike of the station for the signed-in account. When the back end prices the booking in
 * rewards points, [BookBikeInput.checkRewards] decides whether they suffice.
 */
class BookBikeUseCase @Inject constructor(
    private val api: VlsApi,
    private val accountManager: AccountManager,
    private val mapper: ObjectMapper,
) {
    /**
     * Carries the station, the bike and the two callbacks that ask the rider; each callback runs
     * only when the back end refuses with its matching code.
     */
    class BookBikeInput(
        val station: Station,
        val bike: Bike,
        val checkRewards: (Configuration) -> Single<Boolean>,
        val selectSubscription: (List<Subscription>, List<Offer>) -> Single<Subscription>,
    )

    fun execute(input: BookBikeInput): Single<BookingResult> {
        /**
         * Signed out, the call fails at once and nothing is sent.
         */
        val userId = accountManager.userId ?: return Single.error(AccountsException.Unauthenticated())
        return book(userId, input, TransactionRequest(input.station.number, input.bike.number))
    }

    /**
     * Recurses through send and resends from sent, the request the refusal answered, so a
     * subscription chosen earlier stays in it. Example: with configuration points 50 and
     * checkRewards true, the next request is the same one with points 50. Returning null for other
     * codes leaves them to send.
     */
    private fun book(userId: UUID, input: BookBikeInput, request: TransactionRequest): Single<BookingResult> =
        mapper.send(request, { api.book(userId, it) }, input.selectSubscription) { refusal, sent ->
            refusal.configuration?.takeIf { refusal.code == "REWARDS" }?.let { configuration ->
                input.checkRewards(configuration).flatMap { sufficient ->
                    if (sufficient) book(userId, input, sent.copy(points = configuration.points))
                    else Single.error(RewardsException.Insufficient())
                }
            }
        }
}
