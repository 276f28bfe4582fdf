/*
 * Wires the station screen into the activity's Hilt component: the hosting activity is cast to
 * StationView, StationPresenter and UseCasesImpl are bound to their contracts, and the station is
 * read from the activity's intent. UseCasesImpl only gathers seven injected use cases behind
 * StationUseCases, so the presenter takes one dependency instead of seven.
 */
package com.telmerio.vls.app.station

import android.app.Activity
import app.intent.getOpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import offer.GetOfferUseCase
import usecase.Authenticate
import usecases.BookBikeUseCase
import usecases.BookmarkUseCase
import usecases.GetAccountsUseCase
import usecases.LoadStationUseCase
import usecases.ReleaseBikeUseCase
import javax.inject.Inject

/**
 * Binds the station screen: the activity is the view, and the station is the one its intent
 * carries (setOpenDataStation).
 */
@Module
@InstallIn(ActivityComponent::class)
class StationModule {
    /**
     * The cast throws ClassCastException if the activity owning this component does not implement
     * StationView.
     */
    @Provides
    fun provideView(activity: Activity): StationView = activity as StationView

    @Provides
    fun providePresenter(impl: StationPresenter): StationPresenterContract = impl

    @Provides
    fun provideUseCases(impl: UseCasesImpl): StationUseCases = impl

    /**
     * The !! throws when the intent carries no station, so the screen cannot be built without one.
     */
    @Provides
    fun provideOpenDataStation(activity: Activity): OpenDataStation = activity.intent.getOpenDataStation()!!

    class UseCasesImpl @Inject constructor(
        override val loadData: GetAccountsUseCase,
        override val getOffer: GetOfferUseCase,
        override val authenticate: Authenticate,
        override val releaseBike: ReleaseBikeUseCase,
        override val bookBike: BookBikeUseCase,
        override val loadStation: LoadStationUseCase,
        override val bookmark: BookmarkUseCase,
    ) : StationUseCases
}
