/*
 * Contract for the account's documents. All three calls are reactive: getDocument and
 * uploadDocument each emit one result, and deleteDocuments only completes. DownloadCGAU passes
 * refresh as false.
 */
package repositories

import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import documentitems.DocumentItem
import documentitems.DocumentUpload
import io.reactivex.Completable
import io.reactivex.Single
import java.util.UUID

/**
 * The documents that the account uploads, opens and deletes. [refresh] skips the results kept.
 */
interface DocumentsRepository {
    fun getDocument(documentId: UUID, refresh: Boolean): Single<DocumentItem>

    fun deleteDocuments(accountId: UUID, documentIds: List<UUID>, refresh: Boolean): Completable

    fun uploadDocument(accountId: UUID, attachment: Attachment, refresh: Boolean): Single<DocumentUpload>
}
