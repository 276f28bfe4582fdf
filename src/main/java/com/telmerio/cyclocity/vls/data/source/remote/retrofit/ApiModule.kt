/*
 * Gives Hilt one ObjectMapper, one Retrofit and one VlsApi for the whole app: Retrofit is built
 * with the mapper, and VlsApi is built from that Retrofit.
 */
package com.telmerio.cyclocity.vls.data.source.remote.retrofit

import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.vls.bruxelles.R
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import javax.inject.Singleton

/**
 * The back end's address is the api_url setting; the system property "vls.api.url" overrides it.
 */
@Module
@InstallIn(SingletonComponent::class)
object ApiModule {
    const val API_URL_PROPERTY = "vls.api.url"

    /**
     * Read each time it is called, but Retrofit is a singleton, so the property only counts if it
     * is set before Retrofit is first built.
     */
    fun apiUrl(context: Context): String = System.getProperty(API_URL_PROPERTY) ?: context.getString(R.string.api_url)

    /**
     * Fields in an answer that a model lacks are skipped instead of failing the read.
     */
    @Provides
    @Singleton
    fun provideObjectMapper(): ObjectMapper =
        ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    /**
     * The base URL must end with a slash, or Retrofit's builder throws. createAsync enqueues each
     * call, so requests run on OkHttp's threads, not on the subscriber's thread.
     */
    @Provides
    @Singleton
    fun provideRetrofit(@ApplicationContext context: Context, mapper: ObjectMapper): Retrofit =
        Retrofit.Builder()
            .baseUrl(apiUrl(context))
            .addConverterFactory(JacksonConverterFactory.create(mapper))
            .addCallAdapterFactory(ErrorMappingCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()))
            .build()

    @Provides
    @Singleton
    fun provideApi(retrofit: Retrofit): VlsApi = retrofit.create(VlsApi::class.java)
}
