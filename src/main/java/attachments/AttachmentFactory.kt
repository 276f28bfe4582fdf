/*
 * Turns a content URI into an in-memory Attachment holding the file's bytes, a name and the MIME
 * type the caller passes.
 */
package attachments

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment

object AttachmentFactory {
    /**
     * Reads the picked file; its name is the one the resolver shows, else the last segment of [uri].
     */
    fun fromUri(activity: Activity, uri: Uri, mimeType: String): Attachment {
        // The whole file is read into memory; if openInputStream returns null, the !! throws
        // NullPointerException.
        val content = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val name = activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
        // Falls back to the fixed name "attachment" when both the display name and the path
        // segment are null.
        return Attachment(name ?: uri.lastPathSegment ?: "attachment", mimeType, content)
    }
}
