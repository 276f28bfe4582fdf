/*
 * Declares the contract for fetching one period's receipt, named by subscription id and period id.
 */
package usecases

import io.reactivex.Single
import receipts.DownloadReceipt
import java.util.UUID

/**
 * Fetches the receipt of one subscription period.
 */
interface DownloadReceiptUseCase {
    class Params(val userId: UUID, val subscriptionId: String, val periodId: String)

    fun execute(params: Params): Single<DownloadReceipt>
}
