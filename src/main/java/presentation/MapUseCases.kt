/*
 * Gathers the map presenter's use cases into one injected holder. loadTripsImpl is a plain
 * constructor parameter, not a property: it is received as the concrete implementation and exposed
 * only as loadTrips.
 */
package presentation

import offer.GetOfferUseCase
import tripsdata.LoadTripsUseCaseImpl
import tripsdomain.LoadTripsUseCase
import usecases.ActivateOverflowUseCase
import usecases.ActivateStopMinuteUseCase
import usecases.ActivateViaUseCase
import usecases.AlertsUseCase
import usecases.ForceUnlockBikeUseCase
import usecases.LoadSubscriptionUseCase
import usecases.ObserveBikeUseCase
import usecases.OngoingTripUseCase
import usecases.LoadOpenDataUseCase
import usecases.UnlockBikeUseCase
import javax.inject.Inject

/**
 * The use cases of the map presenter.
 */
class MapUseCases @Inject constructor(
    val getOffer: GetOfferUseCase,
    val activateStopMinute: ActivateStopMinuteUseCase,
    val loadOngoingTrip: OngoingTripUseCase,
    val loadOpenData: LoadOpenDataUseCase,
    val observeBike: ObserveBikeUseCase,
    loadTripsImpl: LoadTripsUseCaseImpl,
    val activateViaUseCase: ActivateViaUseCase,
    val activateOverflow: ActivateOverflowUseCase,
    val loadData: AlertsUseCase,
    val loadSubscription: LoadSubscriptionUseCase,
    val unlockBike: UnlockBikeUseCase,
    val forceUnlockBike: ForceUnlockBikeUseCase
) {
    /**
     * Typed as the LoadTripsUseCase interface, so callers never see the implementation type.
     */
    val loadTrips: LoadTripsUseCase = loadTripsImpl
}
