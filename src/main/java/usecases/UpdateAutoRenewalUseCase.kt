/*
 * Declares the contract for switching a period's automatic renewal: enabled true turns it on, and
 * the result carries the period with the subscription's statuses.
 */
package usecases

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import io.reactivex.Single
import java.util.UUID

/**
 * Turns the automatic renewal of a period's subscription on or off.
 */
interface UpdateAutoRenewalUseCase {
    class Params(val userId: UUID, val periodItem: PeriodItem, val enabled: Boolean)

    class Result(val periodItem: PeriodItem, val statuses: List<SubscriptionStatus>)

    fun execute(params: Params): Single<Result>
}
