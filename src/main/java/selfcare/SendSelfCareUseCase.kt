/*
 * Impl forwards the account id and the case unchanged to VlsApi.createSelfCareCase and returns
 * that call's ProcessResult, with no check, retry or thread switch of its own.
 */
package selfcare

import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCase
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import results.ProcessResult
import java.util.UUID
import javax.inject.Inject

/**
 * Opens a customer-care case on the account.
 */
interface SendSelfCareUseCase {
    data class Params(val accountId: UUID, val case: SelfCareCreateCase)

    fun execute(params: Params): Single<ProcessResult>

    class Impl @Inject constructor(private val api: VlsApi) : SendSelfCareUseCase {
        override fun execute(params: Params) = api.createSelfCareCase(params.accountId, params.case)
    }
}
