/*
 * Requests the receipt of one subscription period for a user and returns the API's Single
 * unchanged.
 */
package interactors

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import receipts.DownloadReceipt
import usecases.DownloadReceiptUseCase
import javax.inject.Inject

class DownloadReceiptUseCaseImpl @Inject constructor(private val api: VlsApi) : DownloadReceiptUseCase {

    /**
     * Any failure of the call reaches the caller as is.
     */
    override fun execute(params: DownloadReceiptUseCase.Params): Single<DownloadReceipt> =
        api.getReceipt(params.userId, params.subscriptionId, params.periodId)
}
