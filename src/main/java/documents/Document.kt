package documents

import java.util.UUID

/**
 * A document of the back end, with its content, that a viewer can open.
 */
open class Document(val id: UUID, val name: String, val mimeType: String, val content: ByteArray)
