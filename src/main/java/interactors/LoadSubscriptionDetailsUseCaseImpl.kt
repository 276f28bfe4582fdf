/*
 * Loads the details of one subscription period, rebuilds its period item with the offer the caller
 * already had, and remembers the last success.
 */
package interactors

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import usecases.LoadSubscriptionDetailsUseCase
import usecases.LoadSubscriptionDetailsUseCase.Result
import javax.inject.Inject

class LoadSubscriptionDetailsUseCaseImpl @Inject constructor(private val api: VlsApi) : LoadSubscriptionDetailsUseCase {

    /**
     * Set only on success, so a failed load keeps the earlier result; before the first success,
     * lastResult throws IllegalStateException.
     */
    private var last: Result? = null

    override val lastResult: Result
        get() = checkNotNull(last) { "No subscription details loaded yet" }

    override fun execute(params: LoadSubscriptionDetailsUseCase.Params): Single<Result> {
        val period = params.periodItem.period
        return api.getSubscriptionDetails(params.userId, period.subscriptionId, period.periodId)
            .map { Result(it.toPeriodItem(params.periodItem.offer), it.badge, it.statuses) }
            .doOnSuccess { last = it }
    }
}
