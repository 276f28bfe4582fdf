package com.telmerio.cyclocity.vls.data.source.remote.retrofit

import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataPark
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.domain.model.shops.Shop
import com.telmerio.cyclocity.vls.domain.model.news.News
import config.Contract
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import usecases.OngoingTripUseCase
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

    @GET("contracts/{contract}/stations")
    fun getStations(@Path("contract") contract: String): Single<List<OpenDataStation>>

    @GET("contracts/{contract}/parks")
    fun getParks(@Path("contract") contract: String): Single<List<OpenDataPark>>

    @GET("contracts/{contract}/shops")
    fun getShops(@Path("contract") contract: String): Single<List<Shop>>

    @GET("accounts/{id}/alerts")
    fun getAlerts(@Path("id") id: UUID): Single<List<Alert>>

    /** 404 without an ongoing trip. */
    @GET("accounts/{id}/trips/ongoing")
    fun getOngoingTrip(@Path("id") id: UUID): Single<OngoingTripUseCase.Result>

    @GET("accounts/{id}/trips")
    fun getTrips(@Path("id") id: UUID): Single<List<Trip>>
}
