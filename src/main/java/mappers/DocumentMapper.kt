/*
 * Converts documents API replies into DocumentItem and DocumentUpload; a missing field throws
 * NullPointerException.
 */
package mappers

import documentitems.DocumentItem
import documentitems.DocumentUpload
import remote.DocumentsApi

object DocumentMapper {
    fun map(dto: DocumentsApi.DocumentDto) = DocumentItem(dto.id!!, dto.name!!, dto.mimeType!!, dto.content!!)

    fun map(dto: DocumentsApi.UploadDto) = DocumentUpload(dto.id!!)
}
