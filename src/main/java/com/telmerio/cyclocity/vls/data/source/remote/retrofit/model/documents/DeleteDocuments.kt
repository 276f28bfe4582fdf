package com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.documents

import java.util.UUID

/**
 * The documents to delete, with the reason given for it, if any.
 */
class DeleteDocuments(val documentIds: List<UUID>, val reason: String?)
