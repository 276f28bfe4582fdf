package com.telmerio.cyclocity.vls.data.source.remote.retrofit

/**
 * The back end answered with an error status.
 */
class RetrofitApiException(val code: Int, message: String?) : RuntimeException(message)
