/*
 * Reads, deletes and uploads documents for the signed-in contract. It combines the remote
 * DocumentsApi with the local DocumentsDao and passes every result through a keyed cache call. A
 * read starts with the local store and then falls back to, or is followed by, the remote fetch.
 * Each fetched document is written back to the DAO so that later local reads find it.
 */
package app.documents

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.documents.DeleteDocuments
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment

import storage.DocumentsDao

import persistence.DocumentDbMapper

import repositories.DocumentsRepository

import java.util.UUID

import javax.inject.Inject

import remote.DocumentsApi

import mappers.AttachmentMapper

import mappers.DocumentMapper

import documentitems.DocumentItem

import documentitems.DocumentUpload

import scheduling.SchedulerProvider

import caching.cache

import streams.Sources

import io.reactivex.Completable

import io.reactivex.Single

import config.SignInBehavior

class DocumentsRepositoryImpl @Inject constructor(
        private val behavior: SignInBehavior,
        private val api: DocumentsApi,
        private val dao: DocumentsDao,
        private val schedulers: SchedulerProvider
) : DocumentsRepository {

    private val mapper = DocumentMapper
    private val documentDbMapper = DocumentDbMapper
    private val attachmentMapper = AttachmentMapper

    override fun getDocument(
            documentId: UUID,
            refresh: Boolean
    ): Single<DocumentItem> {
        // The key holds the document id, so reads of different documents never share a cached
        // stream.
        val cacheKey = "DocumentsRepository/get/$documentId"
        val contract = behavior.contract

        val getFromLocal = dao.getDocumentById(documentId)
                .toSingle()
                .subscribeOn(schedulers.newThreadScheduler)
                .map(documentDbMapper::toItem)

        // The request runs on the network scheduler. Mapping and the DAO write then move to a new
        // thread, off the I/O pool.
        val getFromRemote = api.getDocument(contract, documentId)
                .subscribeOn(schedulers.net)
                .observeOn(schedulers.newThreadScheduler)
                .map(mapper::map)
                .doOnSuccess(this::cacheDocument)

        // refresh chooses Sources.concat over onErrorResumeNext; both get the local source first
        // and the remote one second.
        val concatSources = if (refresh) {
            Sources.concat(getFromLocal, getFromRemote)
        } else {
            // Without refresh, the remote fetch runs only when the local lookup signals an error.
            getFromLocal
                    .onErrorResumeNext(getFromRemote)
        }

        return concatSources
                .cache(cacheKey, refresh)
    }

    override fun deleteDocuments(
            accountId: UUID,
            documentIds: List<UUID>,
            refresh: Boolean
    ): Completable {
        // The key embeds the id list's string form, so the same ids in another order produce a
        // different key.
        val cacheKey = "DocumentsService/delete/account/$accountId/$documentIds"
        val contract = behavior.contract
        val documents = DeleteDocuments(documentIds, null)

        // The response body is ignored; success completes
        return api.delete(contract, accountId, documents)
                .flatMapCompletable { Completable.complete() }
                .subscribeOn(schedulers.net)
                .cache(cacheKey, refresh)
    }

    override fun uploadDocument(
            accountId: UUID,
            attachment: Attachment,
            refresh: Boolean
    ): Single<DocumentUpload> {
        // Upload keys use the attachment name, so two uploads with the same name for one account
        // share a cache key.
        val key = attachment.name
        val cacheKey = "DocumentsService/upload/account/$accountId/$key"
        val contract = behavior.contract

        // There is no observeOn here, so mapping the response runs on the network scheduler's
        // thread.
        return api.upload(contract, accountId.toString(), attachmentMapper.toRequest(attachment))
                .subscribeOn(schedulers.net)
                .map(mapper::map)
                .cache(cacheKey, refresh)
    }

    private fun cacheDocument(document: DocumentItem) {
        dao.insert(documentDbMapper.toDbEntity(document))
    }

}
