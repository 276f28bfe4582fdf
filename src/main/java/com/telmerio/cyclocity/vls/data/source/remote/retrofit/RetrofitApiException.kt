package com.telmerio.cyclocity.vls.data.source.remote.retrofit

import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.cyclocity.vls.core.domain.model.Error

/**
 * The back end answered with an error status.
 */
class RetrofitApiException(val code: Int, message: String?) : RuntimeException(message) {
    /** The back end's error: the code its answer names ({"code": ...}), if any. */
    val error: Error
        get() = Error(runCatching { ObjectMapper().readTree(message).path("code").asText(null) }.getOrNull(), message, this)
}
