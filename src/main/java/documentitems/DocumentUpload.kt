package documentitems

import java.util.UUID

/**
 * An uploaded attachment: the id of the document that the back end made of it.
 */
class DocumentUpload(val documentId: UUID)
