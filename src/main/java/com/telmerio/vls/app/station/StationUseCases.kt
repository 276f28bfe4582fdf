package com.telmerio.vls.app.station

import usecases.LoadStationUseCase
import usecases.BookBikeUseCase
import usecases.BookmarkUseCase
import usecases.ReleaseBikeUseCase
import usecases.GetAccountsUseCase
import usecase.Authenticate
import offer.GetOfferUseCase

/**
 * Use cases the station presenter depends on. loadData supplies the account and authenticate the
 * authentication state.
 */
interface StationUseCases {

    val loadData: GetAccountsUseCase

    val getOffer: GetOfferUseCase

    val authenticate: Authenticate

    val releaseBike: ReleaseBikeUseCase

    val bookBike: BookBikeUseCase

    val loadStation: LoadStationUseCase

    val bookmark: BookmarkUseCase

}
