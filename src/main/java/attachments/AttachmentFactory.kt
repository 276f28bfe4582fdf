package attachments

import android.app.Activity
import android.net.Uri
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment

object AttachmentFactory {
    /**
     * Reads the picked file; its name is the last segment of [uri].
     */
    fun fromUri(activity: Activity, uri: Uri, mimeType: String): Attachment {
        val content = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        return Attachment(uri.lastPathSegment ?: "attachment", mimeType, content)
    }
}
