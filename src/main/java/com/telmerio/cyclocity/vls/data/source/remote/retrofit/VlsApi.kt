package com.telmerio.cyclocity.vls.data.source.remote.retrofit

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.domain.model.news.News
import config.Contract
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import java.util.UUID

/**
 * The bike-sharing back end.
 */
interface VlsApi {
    @GET("contracts/{contract}")
    fun getContract(@Path("contract") contract: String): Single<Contract>

    @GET("contracts/{contract}/news")
    fun getNews(@Path("contract") contract: String): Single<List<News>>

    @GET("sessions/{session}/account")
    fun getSessionAccount(@Path("session") sessionId: String): Single<Account>

    @GET("accounts/{id}")
    fun getAccount(@Path("id") id: UUID): Single<Account>
}
