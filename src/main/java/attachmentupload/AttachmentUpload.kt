package attachmentupload

import android.content.Context
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import documents.Document
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Uploads an attachment as a document of the account.
 */
interface AttachmentUpload {
    data class Request(val accountId: UUID, val attachment: Attachment)

    fun execute(request: Request): Single<Document>

    class Impl @Inject constructor(@ApplicationContext private val context: Context, private val api: VlsApi) : AttachmentUpload {
        override fun execute(request: Request): Single<Document> = with(request.attachment) {
            api.uploadDocument(context.getString(R.string.contract_name), request.accountId, this)
                .map { Document(UUID.fromString(it["id"]), name, mimeType, content) }
        }
    }
}
