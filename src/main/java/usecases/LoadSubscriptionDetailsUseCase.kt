/*
 * Declares the contract for reloading one subscription period together with the account's badge
 * and the subscription's statuses. Implementations expose the last successful result as
 * lastResult.
 */
package usecases

import com.telmerio.cyclocity.vls.core.domain.model.offers.Badge
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import io.reactivex.Single
import java.util.UUID

/**
 * Loads one period of a subscription again, with the account's badge and the subscription's
 * statuses.
 */
interface LoadSubscriptionDetailsUseCase {
    /**
     * Carries the whole period item rather than ids alone.
     */
    class Params(val userId: UUID, val periodItem: PeriodItem)

    class Result(val periodItem: PeriodItem, val badge: Badge?, val statuses: List<SubscriptionStatus>)

    /** The result of the last load that succeeded; reading it before one throws. */
    val lastResult: Result

    fun execute(params: Params): Single<Result>
}
