package com.telmerio.vls.app.station

import usecases.LoadStationUseCase
import usecases.BookBikeUseCase
import usecases.BookmarkUseCase
import usecases.ReleaseBikeUseCase
import usecases.GetAccountsUseCase
import usecase.Authenticate
import offer.GetOfferUseCase

/**
 * Use cases the station presenter depends on. loadData supplies the account and contracts the
 * authentication state.
 */
interface StationUseCases {

    val loadData: GetAccountsUseCase

    val getOffer: GetOfferUseCase

    val contracts: Authenticate

    val releaseBike: ReleaseBikeUseCase

    val bookBike: BookBikeUseCase

    val loadStation: LoadStationUseCase

    val bookmark: BookmarkUseCase

}
