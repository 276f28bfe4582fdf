/*
 * Converts between the stored DocumentEntity, keyed by a String id, and DocumentItem, keyed by a
 * UUID. UUID.fromString throws IllegalArgumentException on a malformed stored id.
 */
package persistence

import documentitems.DocumentItem
import storage.DocumentEntity
import java.util.UUID

object DocumentDbMapper {
    fun toItem(entity: DocumentEntity) = DocumentItem(UUID.fromString(entity.id), entity.name, entity.mimeType, entity.content)

    fun toDbEntity(item: DocumentItem) = DocumentEntity().apply {
        id = item.id.toString()
        name = item.name
        mimeType = item.mimeType
        content = item.content
    }
}
