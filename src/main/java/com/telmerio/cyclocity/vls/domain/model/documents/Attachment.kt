/*
 * Holds the picked file whole in memory; its size is the byte count of content.
 */
package com.telmerio.cyclocity.vls.domain.model.documents

import java.io.Serializable

/**
 * A file picked on the device, to upload as a document.
 */
class Attachment(val name: String, val mimeType: String, val content: ByteArray) : Serializable {
    val fileName: String? get() = name
    val size: Long get() = content.size.toLong()
}
