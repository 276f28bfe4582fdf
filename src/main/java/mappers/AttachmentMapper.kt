/*
 * Converts an attachment into the documents API's upload request with its name, MIME type and
 * content.
 */
package mappers

import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import remote.DocumentsApi

object AttachmentMapper {
    fun toRequest(attachment: Attachment) = DocumentsApi.UploadRequest(attachment.name, attachment.mimeType, attachment.content)
}
