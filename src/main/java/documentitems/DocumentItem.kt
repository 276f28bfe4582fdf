package documentitems

import documents.Document
import java.util.UUID

/**
 * A document as the documents repository gives it, from the device's store or the back end.
 */
class DocumentItem(id: UUID, name: String, mimeType: String, content: ByteArray) : Document(id, name, mimeType, content)
