package invoice

import documents.Document
import java.util.UUID

/**
 * The invoice of a sale, a PDF.
 */
class InvoiceDocument(saleId: UUID, content: ByteArray) : Document(saleId, "invoice-$saleId.pdf", "application/pdf", content)
