/*
 * Declares loading an account's subscription periods as one list, taking a user id that may be
 * null.
 */
package domain

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import io.reactivex.Single
import java.util.UUID

/**
 * Loads the periods of the account's subscriptions, current, future and past, each with its offer.
 */
interface LoadSubscriptions {
    /**
     * @param userId the account; without one the load fails with AccountsException.Unauthenticated
     */
    class Params(val userId: UUID?)

    fun execute(params: Params): Single<List<PeriodItem>>
}
