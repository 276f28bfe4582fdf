/*
 * Sits in front of Retrofit's RxJava adapter: it asks the delegate for an adapter, then wraps what
 * that adapter returns so that its errors pass through map.
 */
package com.telmerio.cyclocity.vls.data.source.remote.retrofit

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

/**
 * Wraps the RxJava adapter so that failed calls end in RetrofitApiException (an error status) or
 * RetrofitNetworkException (no answer).
 */
class ErrorMappingCallAdapterFactory(private val delegate: CallAdapter.Factory) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = delegate.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            /**
             * Only Single and Completable are mapped; any other type the delegate adapts passes
             * through with its raw errors.
             */
            override fun adapt(call: Call<Any>): Any = when (val result = adapter.adapt(call)) {
                is Single<*> -> result.onErrorResumeNext { error: Throwable -> Single.error(map(error)) }
                is Completable -> result.onErrorResumeNext { error -> Completable.error(map(error)) }
                else -> result
            }
        }
    }

    /**
     * The error body is read here, once, into the exception's message. Jackson's parse failures
     * are IOExceptions too, so a badly formed answer also becomes RetrofitNetworkException.
     */
    private fun map(error: Throwable): Throwable = when (error) {
        is HttpException -> RetrofitApiException(error.code(), error.response()?.errorBody()?.string())
        is IOException -> RetrofitNetworkException(error)
        else -> error
    }
}
