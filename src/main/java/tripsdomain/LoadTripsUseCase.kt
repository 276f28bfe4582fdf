/*
 * Params holds only the account's user id, and execute's Single gives the whole trip list.
 */
package tripsdomain

import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import io.reactivex.Single
import java.util.UUID

/**
 * Loads the trips of an account.
 */
interface LoadTripsUseCase {
    data class Params(val userId: UUID)

    fun execute(params: Params): Single<List<Trip>>
}
