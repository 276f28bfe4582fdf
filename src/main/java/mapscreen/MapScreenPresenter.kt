/*
 * Declares the calls the map screen makes on its presenter. They cover refreshing what the map
 * shows, starting a via, free-bike or overflow request, and acting on the ongoing trip. Both
 * subscription alerts go through onResubscriptionAlertClicked, which the default
 * onSubscriptionsAlertClicked calls with a null due month.
 */
package mapscreen

import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import mvp.BasePresenter
import java.util.UUID

/**
 * What the map screen asks of its presenter.
 */
interface MapScreenPresenter : BasePresenter {
    fun refresh(forceActivate: Boolean)

    fun refreshOpenData()

    fun checkReviewRequest(previousVersion: String?, currentVersion: String)

    fun requestVia(location: Location?)

    fun requestFreeBike(location: Location?): Boolean

    /**
     * Nullable, so callers must handle the case where the presenter has no trip to return.
     */
    fun currentTrip(): Trip?

    fun unlockBike(trip: Trip)

    fun forceUnlock(trip: Trip)

    fun requestOverflow(trip: Trip, location: Location?)

    fun requestStopMinute(trip: Trip)

    fun onBluetoothDialogResult(doNotAskAgain: Boolean, mustEnable: Boolean)

    /**
     * The due month is nullable because onSubscriptionsAlertClicked passes null through this same
     * method.
     */
    fun onResubscriptionAlertClicked(dueMonth: UUID?)

    /**
     * Without a due month, the plain subscriptions screen opens.
     */
    fun onSubscriptionsAlertClicked() = onResubscriptionAlertClicked(null)

    fun onMapActionClicked()
}
