package com.telmerio.cyclocity.vls.domain.model.documents

/**
 * A file picked on the device, to upload as a document.
 */
class Attachment(val name: String, val mimeType: String, val content: ByteArray) {
    val fileName: String? get() = name
    val size: Long get() = content.size.toLong()
}
