/*
 * Impl uploads the attachment for the account through the documents repository and maps the reply
 * into a Document. That Document keeps the local name, type and bytes together with the server's
 * documentId.
 */
package attachmentupload

import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import documents.Document
import io.reactivex.Single
import repositories.DocumentsRepository
import java.util.UUID
import javax.inject.Inject

/**
 * Uploads an attachment as a document of the account.
 */
interface AttachmentUpload {
    data class Request(val accountId: UUID, val attachment: Attachment)

    fun execute(request: Request): Single<Document>

    class Impl @Inject constructor(private val documents: DocumentsRepository) : AttachmentUpload {
        override fun execute(request: Request): Single<Document> = with(request.attachment) {
            documents.uploadDocument(request.accountId, this, true)
                .map { Document(it.documentId, name, mimeType, content) }
        }
    }
}
