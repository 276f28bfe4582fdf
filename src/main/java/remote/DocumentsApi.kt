/*
 * Retrofit declarations for reading one contract document, deleting an account's documents and
 * uploading one; the nested classes carry the bodies. Contract fills a path segment, so Retrofit
 * turns it into a string when it builds the URL.
 */
package remote

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.documents.DeleteDocuments
import config.Contract
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.UUID

/**
 * The back end's documents: the accounts' uploads and the contract's own (terms of use).
 */
interface DocumentsApi {
    /**
     * Every field defaults to null, so the deserializer can create an empty instance and fill it
     * in.
     */
    class DocumentDto(var id: UUID? = null, var name: String? = null, var mimeType: String? = null, var content: ByteArray? = null)

    class UploadDto(var id: UUID? = null)

    class UploadRequest(val name: String, val mimeType: String, val content: ByteArray)

    @GET("contracts/{contract}/documents/{id}")
    fun getDocument(@Path("contract") contract: Contract, @Path("id") id: UUID): Single<DocumentDto>

    @HTTP(method = "DELETE", path = "contracts/{contract}/accounts/{account}/documents", hasBody = true)
    fun delete(@Path("contract") contract: Contract, @Path("account") accountId: UUID, @Body documents: DeleteDocuments): Single<Any>

    @POST("contracts/{contract}/accounts/{account}/documents")
    fun upload(@Path("contract") contract: Contract, @Path("account") accountId: String, @Body request: UploadRequest): Single<UploadDto>
}
