package com.telmerio.cyclocity.vls.data.source.remote.retrofit

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.SubscriptionDetails
import com.telmerio.cyclocity.vls.domain.model.news.News
import config.Contract
import io.reactivex.Single
import receipts.DownloadReceipt
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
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

    @GET("contracts/{contract}/offers")
    fun getOffers(@Path("contract") contract: String): Single<List<Offer>>

    /** The account's subscriptions, each with only its periods of that type. */
    @GET("accounts/{id}/subscriptions/{type}")
    fun getSubscriptions(@Path("id") id: UUID, @Path("type") type: SubscriptionPeriod.Type): Single<List<Subscription>>

    @GET("accounts/{id}/subscriptions/{subscription}/periods/{period}")
    fun getSubscriptionDetails(
        @Path("id") id: UUID,
        @Path("subscription") subscriptionId: String,
        @Path("period") periodId: String
    ): Single<SubscriptionDetails>

    /** [enabled]: {"enabled": true|false}. */
    @PUT("accounts/{id}/subscriptions/{subscription}/periods/{period}/autoRenewal")
    fun setAutoRenewal(
        @Path("id") id: UUID,
        @Path("subscription") subscriptionId: String,
        @Path("period") periodId: String,
        @Body enabled: Map<String, Boolean>
    ): Single<SubscriptionDetails>

    @GET("accounts/{id}/subscriptions/{subscription}/periods/{period}/receipt")
    fun getReceipt(
        @Path("id") id: UUID,
        @Path("subscription") subscriptionId: String,
        @Path("period") periodId: String
    ): Single<DownloadReceipt>
}
