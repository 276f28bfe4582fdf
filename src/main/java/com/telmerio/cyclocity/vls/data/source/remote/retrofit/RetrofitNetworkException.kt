package com.telmerio.cyclocity.vls.data.source.remote.retrofit

import java.io.IOException

/**
 * The back end could not be reached.
 */
class RetrofitNetworkException(cause: IOException) : RuntimeException(cause.message, cause)
