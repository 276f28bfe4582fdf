/*
 * Switches automatic renewal on or off for one subscription period and rebuilds the period item
 * from the reply, with the offer the caller passed in.
 */
package interactors

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import usecases.UpdateAutoRenewalUseCase
import javax.inject.Inject

class UpdateAutoRenewalUseCaseImpl @Inject constructor(private val api: VlsApi) : UpdateAutoRenewalUseCase {

    override fun execute(params: UpdateAutoRenewalUseCase.Params): Single<UpdateAutoRenewalUseCase.Result> {
        val period = params.periodItem.period
        // The flag is sent as a one-entry map under "enabled".
        return api.setAutoRenewal(params.userId, period.subscriptionId, period.periodId, mapOf("enabled" to params.enabled))
            .map { UpdateAutoRenewalUseCase.Result(it.toPeriodItem(params.periodItem.offer), it.statuses) }
    }
}
