/*
 * Declares the back end's HTTP calls for Retrofit; ApiModule turns this interface into the app's
 * single client. Each call is lazy: the request goes out when the returned Single or Completable
 * is subscribed, and every new subscription sends it again. Bodies and answers go through the
 * shared Jackson ObjectMapper, except ResponseBody answers, which come back raw. Failures reach
 * subscribers as RetrofitApiException, with the HTTP status and error body, or as
 * RetrofitNetworkException when no answer came. Path values are written with toString, so a UUID
 * goes as its usual hyphenated form.
 */
package com.telmerio.cyclocity.vls.data.source.remote.retrofit

import accountpatch.AccountPatch
import auth.AuthContext
import auth.LoginPayload
import booking.BookingResult
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.account.Address
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import com.telmerio.cyclocity.vls.domain.cab.usecase.SendCABUseCase
import com.telmerio.cyclocity.vls.core.domain.model.account.Identity
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataPark
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.domain.model.shops.Shop
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.processes.Process
import com.telmerio.cyclocity.vls.core.domain.model.station.Station
import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCase
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.DueMonth
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.SubscriptionDetails
import com.telmerio.cyclocity.vls.domain.model.cgv.BikeState
import com.telmerio.cyclocity.vls.domain.model.invoices.Sale
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import config.Contract
import com.telmerio.cyclocity.vls.domain.model.Order
import pricing.OfferPackage
import defectsdomain.CreateDefectUseCase
import device.Device
import io.reactivex.Completable
import io.reactivex.Single
import model.AccountBalance
import okhttp3.ResponseBody
import models.Defect
import receipts.DownloadReceipt
import rewardupdate.RewardUpdate
import results.ProcessResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.PATCH
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import transaction.ReleaseResult
import usecases.TransactionRequest
import usecases.OngoingTripUseCase
import usecase.CreateSponsorship
import usecase.Login
import usecase.ResetPasswordUseCase
import java.util.UUID

/**
 * The bike-sharing back end.
 */
interface VlsApi {
    /** 422 when the report's address can't be placed. */
    @POST("accounts/{id}/cab")
    fun sendCAB(@Path("id") userId: UUID, @Body report: SendCABUseCase.Params): Single<ProcessResult>

    /** The known address nearest to the position; 404 when none is near. */
    @GET("addresses/{latitude}/{longitude}")
    fun reverseGeocode(@Path("latitude") latitude: Double, @Path("longitude") longitude: Double): Single<Address>

    /**
     * Takes the contract's name; the same string keys the news, stations, parks, shops, offers and
     * reward rules below.
     */
    @GET("contracts/{contract}")
    fun getContract(@Path("contract") contract: String): Single<Contract>

    /**
     * The answer is a JSON array, which Jackson reads into the List.
     */
    @GET("contracts/{contract}/news")
    fun getNews(@Path("contract") contract: String): Single<List<News>>

    /**
     * Finds an account by its session id instead of the account UUID that the accounts calls take.
     */
    @GET("sessions/{session}/account")
    fun getSessionAccount(@Path("session") sessionId: String): Single<Account>

    /**
     * Reloads an account by the UUID that every accounts/{id} call takes.
     */
    @GET("accounts/{id}")
    fun getAccount(@Path("id") id: UUID): Single<Account>

    /**
     * Stations in their open-data form; getStation loads a single station, by number, as a
     * Station.
     */
    @GET("contracts/{contract}/stations")
    fun getStations(@Path("contract") contract: String): Single<List<OpenDataStation>>

    /**
     * The contract's parks, in their open-data form like the stations.
     */
    @GET("contracts/{contract}/parks")
    fun getParks(@Path("contract") contract: String): Single<List<OpenDataPark>>

    /**
     * The contract's shops, keyed by the same contract string.
     */
    @GET("contracts/{contract}/shops")
    fun getShops(@Path("contract") contract: String): Single<List<Shop>>

    /**
     * The account's alerts, read as a whole list in one answer.
     */
    @GET("accounts/{id}/alerts")
    fun getAlerts(@Path("id") id: UUID): Single<List<Alert>>

    /** 404 without an ongoing trip. */
    @GET("accounts/{id}/trips/ongoing")
    fun getOngoingTrip(@Path("id") id: UUID): Single<OngoingTripUseCase.Result>

    /** Sets the opt-ins that [patch] holds. */
    @PATCH("accounts/{id}")
    fun patchAccount(@Path("id") id: UUID, @Body patch: AccountPatch): Single<Account>

    /** Turns both opt-ins off. */
    @POST("accounts/{id}/unsubscribe")
    fun unsubscribe(@Path("id") id: UUID): Single<Account>

    /**
     * Only a String device id goes here, while registerDevice sends and gets back a whole Device.
     * Success carries no body.
     */
    @DELETE("accounts/{id}/devices/{device}")
    fun unregisterDevice(@Path("id") id: UUID, @Path("device") deviceId: String): Completable

    /**
     * The account's current reward; updateReward changes it.
     */
    @GET("accounts/{id}/reward")
    fun getReward(@Path("id") id: UUID): Single<Reward>

    /**
     * PUT sends the whole update and answers with the Reward that results, so no getReward is
     * needed after it.
     */
    @PUT("accounts/{id}/reward")
    fun updateReward(@Path("id") id: UUID, @Body update: RewardUpdate): Single<Reward>

    /** The contract's reward rules. */
    @GET("contracts/{contract}/rewards")
    fun getRewardRules(@Path("contract") contract: String): Single<List<Configuration>>

    /** [user]: {"userName": ...}; spends the invitation rule's points. */
    @POST("accounts/{id}/invitations")
    fun inviteFriend(@Path("id") id: UUID, @Body user: Map<String, String>): Single<ProcessResult>

    /**
     * Answers a ProcessResult, like the other form submissions here.
     */
    @POST("accounts/{id}/sponsorships")
    fun createSponsorship(@Path("id") id: UUID, @Body params: CreateSponsorship.Params): Single<ProcessResult>

    /**
     * The account's balance, keyed by the account UUID.
     */
    @GET("accounts/{id}/balance")
    fun getBalance(@Path("id") accountId: UUID): Single<AccountBalance>

    /**
     * All of the account's transactions; getTransaction loads one of them by its UUID.
     */
    @GET("accounts/{id}/transactions")
    fun getTransactions(@Path("id") accountId: UUID): Single<List<Transaction>>

    /**
     * Both ids are UUIDs, and the second comes from the list above.
     */
    @GET("accounts/{id}/transactions/{transaction}")
    fun getTransaction(@Path("id") accountId: UUID, @Path("transaction") transactionId: UUID): Single<Transaction>

    @GET("accounts/{id}/transactions/{transaction}/proof")
    fun getTransactionProof(@Path("id") accountId: UUID, @Path("transaction") transactionId: UUID): Single<ResponseBody>

    /**
     * Unlike getSubscriptionDetails, this call takes the subscription id as a UUID.
     */
    @GET("accounts/{id}/subscriptions/{subscription}")
    fun getSubscription(@Path("id") accountId: UUID, @Path("subscription") subscriptionId: UUID): Single<Subscription>

    /**
     * offerId is a String, such as SubscriptionPeriod's offerId; the Offer answered is what
     * SubscriptionDetails.toPeriodItem needs.
     */
    @GET("contracts/{contract}/offers/{id}")
    fun getOffer(@Path("contract") contract: String, @Path("id") offerId: String): Single<Offer>
    /**
     * The account's trips as Trip objects, all in one list.
     */
    @GET("accounts/{id}/trips")
    fun getTrips(@Path("id") userId: UUID): Single<List<Trip>>

    /**
     * A Long id in the path, not a UUID, and the answer is a list even though a single id is
     * given.
     */
    @GET("defects/{id}")
    fun getDefects(@Path("id") defectId: Long): Single<List<Defect>>

    /**
     * The defect goes in the body; success carries no body.
     */
    @POST("accounts/{id}/defects")
    fun createDefect(@Path("id") userId: UUID, @Body input: CreateDefectUseCase.CreateDefectInput): Completable

    /**
     * Stations are keyed by an Int number here and in the bookmark calls.
     */
    @GET("stations/{number}")
    fun getStation(@Path("number") number: Int): Single<Station>

    /**
     * PUT adds the station to the account's bookmarks, and removeBookmark sends DELETE to the same
     * path; neither answer has a body.
     */
    @PUT("accounts/{id}/bookmarks/{number}")
    fun addBookmark(@Path("id") userId: UUID, @Path("number") number: Int): Completable

    /**
     * Success carries no body, the same as addBookmark.
     */
    @DELETE("accounts/{id}/bookmarks/{number}")
    fun removeBookmark(@Path("id") userId: UUID, @Path("number") number: Int): Completable

    /** Refusals answer 409 with a [usecases.Refusal]. */
    @POST("accounts/{id}/bookings")
    fun book(@Path("id") userId: UUID, @Body request: TransactionRequest): Single<BookingResult>

    /** Refusals answer 409 with a [usecases.Refusal]. */
    @POST("accounts/{id}/releases")
    fun release(@Path("id") userId: UUID, @Body request: TransactionRequest): Single<ReleaseResult>
    /** Spends an e-mail link's token ([kind]: reset or registration) and opens a session. */
    @POST("identities/{email}/{kind}")
    fun verifyToken(@Path("email") email: String, @Path("kind") kind: String, @Body token: Map<String, String>): Single<LoginPayload>

    /** The identity of the e-mail on any contract; 404 when none has it. */
    @GET("identities/{email}")
    fun getIdentity(@Path("email") email: String): Single<Identity>

    /**
     * Answers an AuthContext, not the LoginPayload that verifyToken returns.
     */
    @POST("identities/{email}/redefineMail")
    fun verifyRedefineMail(@Path("email") email: String, @Body token: Map<String, String>): Single<AuthContext>

    /**
     * The process id goes in the path as a Long and the filled Process in the body.
     */
    @POST("accounts/{id}/processes/{process}")
    fun createProcess(@Path("id") accountId: UUID, @Path("process") processId: Long, @Body process: Process): Single<ProcessResult>

    /**
     * Answers with the Device as the back end stored it.
     */
    @POST("accounts/{id}/devices")
    fun registerDevice(@Path("id") accountId: UUID, @Body device: Device): Single<Device>

    /**
     * POST to sessions opens one and answers with a LoginPayload, as verifyToken does.
     */
    @POST("sessions")
    fun login(@Body credentials: Login.Params): Single<LoginPayload>

    /** Sends a password-reset link to the e-mail. */
    @POST("resets")
    fun requestReset(@Body params: ResetPasswordUseCase.Params): Completable

    /** [body]: the new password and the session of the e-mail's account. */
    @POST("identities/{email}/password")
    fun updatePassword(@Path("email") email: String, @Body body: Map<String, String?>): Single<ProcessResult>

    /** [case]: a SelfCareCreateCase, sent with the fields of its own class. */
    @POST("accounts/{id}/selfcare")
    fun createSelfCareCase(@Path("id") accountId: UUID, @Body case: Any): Single<ProcessResult>

    /** The account's sales, one per period bought. */
    @GET("accounts/{id}/sales")
    fun getSales(@Path("id") accountId: UUID): Single<List<Sale>>

    /**
     * The sale id comes from getSales. Like the transaction proof, the invoice comes back as a raw
     * ResponseBody that the caller must read or close.
     */
    @GET("accounts/{id}/sales/{sale}/invoice")
    fun getInvoice(@Path("id") accountId: UUID, @Path("sale") saleId: UUID): Single<ResponseBody>

    /**
     * Every offer of the contract; getOffer loads a single one by its id.
     */
    @GET("contracts/{contract}/offers")
    fun getOffers(@Path("contract") contract: String): Single<List<Offer>>

    /** The account's subscriptions, each with only its periods of that type. */
    @GET("accounts/{id}/subscriptions/{type}")
    fun getSubscriptions(@Path("id") id: UUID, @Path("type") type: SubscriptionPeriod.Type): Single<List<Subscription>>

    /**
     * String ids, unlike getSubscription's UUID, so they fit SubscriptionPeriod's subscriptionId
     * and periodId. The answer's toPeriodItem still needs the Offer from getOffer.
     */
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

    /**
     * Unlike getInvoice, the receipt is read by Jackson into a DownloadReceipt.
     */
    @GET("accounts/{id}/subscriptions/{subscription}/periods/{period}/receipt")
    fun getReceipt(
        @Path("id") id: UUID,
        @Path("subscription") subscriptionId: String,
        @Path("period") periodId: String
    ): Single<DownloadReceipt>

    /** The state of the trip's bike lock: {"state": ...}. */
    @GET("accounts/{id}/trips/{trip}/bike")
    fun getBike(@Path("id") id: UUID, @Path("trip") tripId: String): Single<Map<String, BikeState>>

    /** [action]: unlock, stopMinute, overflow or forceUnlock. */
    @POST("accounts/{id}/trips/{trip}/{action}")
    fun bikeAction(@Path("id") id: UUID, @Path("trip") tripId: String, @Path("action") action: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Completable

    /** Grants free minutes at a full station: {"station", "subscription"}. */
    @POST("accounts/{id}/via")
    fun via(@Path("id") id: UUID, @Body body: Map<String, @JvmSuppressWildcards Any?>): Completable

    /**
     * Answers the period's details, its offer and its Order, and that Order is the type payOrder
     * takes.
     */
    @GET("accounts/{id}/dueMonths/{month}")
    fun getDueMonth(@Path("id") id: UUID, @Path("month") dueMonth: UUID): Single<DueMonth>

    /** Prices an offer ({"action", "offer": its code, "promoCode"}). */
    @POST("packages")
    fun getPackage(@Body request: Map<String, String?>): Single<OfferPackage>

    /** Subscribes an offer for the account: the period asked for and the subscriber's choices. */
    @POST("accounts/{id}/subscriptions")
    fun subscribe(@Path("id") accountId: UUID, @Body request: Map<String, @JvmSuppressWildcards Any?>): Completable

    /** Pays an order by card. */
    @POST("orders")
    fun payOrder(@Body order: Order): Completable
}
