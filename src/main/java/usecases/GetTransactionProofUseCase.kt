/*
 * Downloads a transaction's proof and hands it back as an in-memory stream.
 */
package usecases

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.UUID
import javax.inject.Inject

/**
 * Downloads the proof (a PDF) of one transaction of the account. The stream holds bytes already
 * read, so its reader does no network work.
 */
interface GetTransactionProofUseCase {
    data class Params(val accountId: UUID, val transactionId: UUID)

    fun execute(params: Params): Single<InputStream>

    class Impl @Inject constructor(private val api: VlsApi) : GetTransactionProofUseCase {
        override fun execute(params: Params): Single<InputStream> =
            api.getTransactionProof(params.accountId, params.transactionId)
                .map { body -> body.use { ByteArrayInputStream(it.bytes()) } }
    }
}
