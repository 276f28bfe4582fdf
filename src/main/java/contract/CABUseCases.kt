/*
 * Groups the two use cases the CAB presenter reaches through its useCases property.
 */
package contract

import com.telmerio.cyclocity.vls.domain.cab.usecase.GeocodeLocationUseCase
import com.telmerio.cyclocity.vls.domain.cab.usecase.SendCABUseCase

interface CABUseCases {
    val sendCAB: SendCABUseCase
    val geocodeLocation: GeocodeLocationUseCase
}
