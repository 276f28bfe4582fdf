/*
 * As a singleton, its flag is shared by every presenter that injects it. stopObservingBike only
 * resets the flag and does not touch any subscription.
 */
package presentation

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The map presenter's state that outlives the screen: whether the ongoing trip's bike is observed.
 */
@Singleton
class MapPresenterState @Inject constructor() {
    var isObservingBike = false

    fun stopObservingBike() {
        isObservingBike = false
    }
}
