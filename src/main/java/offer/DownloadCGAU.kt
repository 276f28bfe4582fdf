/*
 * Wraps DocumentsRepository.getDocument for one document id and always passes refresh as false, so
 * the repository's kept results may answer.
 */
package offer

import documentitems.DocumentItem
import io.reactivex.Single
import repositories.DocumentsRepository
import java.util.UUID
import javax.inject.Inject

/**
 * Fetches an offer's terms of use (CGAU), a document of the back end.
 */
class DownloadCGAU @Inject constructor(private val documents: DocumentsRepository) {
    fun execute(cgau: UUID): Single<DocumentItem> = documents.getDocument(cgau, false)
}
