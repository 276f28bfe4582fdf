/*
 * Opens links and documents in other apps and picks files through the system picker. Documents are
 * first written under the app's files directory and shared as a FileProvider URI; the two
 * contracts differ in taking one MIME type or a list.
 */
package launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import documents.Document
import java.io.File

object UriLauncher {
    /**
     * Opens a web link in the browser; the selector keeps the app's own link filters from taking it.
     */
    fun launch(context: Context, uri: Uri) {
        // NEW_TASK lets a context that is not an activity start the browser.
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.selector = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER)
        context.startActivity(intent)
    }

    /**
     * Saves the document in the app's files and opens it in a viewer.
     */
    fun openDocument(activity: Activity, document: Document) {
        // The id folder keeps documents of the same name apart, e.g.
        // documents/<id>/invoice-<id>.pdf; writing the same document again replaces the same file.
        val file = File(activity.filesDir, "documents/" + document.id + "/" + document.name)
        file.parentFile!!.mkdirs()
        file.writeBytes(document.content)
        // The authority must be one the app declares for a FileProvider whose paths cover this
        // folder, otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
        // The read grant lets the viewer open the content URI without access to the app's storage.
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, document.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /**
     * Picks a file of the given type; a cancelled pick gives null.
     */
    class PickAttachmentContract : ActivityResultContract<PickAttachmentContract.Input, Uri?>() {
        class Input(val newAttachmentFileName: String, val mimeType: String)

        /**
         * Limits the picker to openable files of the one MIME type and puts the suggested name in
         * EXTRA_TITLE.
         */
        override fun createIntent(context: Context, input: Input): Intent =
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(input.mimeType)
                .putExtra(Intent.EXTRA_TITLE, input.newAttachmentFileName)

        /**
         * Besides a cancel, an OK result that carries no data also gives null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent?.data.takeIf { resultCode == Activity.RESULT_OK }
    }

    /**
     * Picks a file of one of the supported types; a cancelled pick gives null.
     */
    class Contract : ActivityResultContract<Contract.Input, Uri?>() {
        class Input(val newAttachmentFileName: String, val supportedMimeTypes: Array<String>)

        override fun createIntent(context: Context, input: Input): Intent =
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, input.supportedMimeTypes)
                .putExtra(Intent.EXTRA_TITLE, input.newAttachmentFileName)

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent?.data.takeIf { resultCode == Activity.RESULT_OK }
    }
}
