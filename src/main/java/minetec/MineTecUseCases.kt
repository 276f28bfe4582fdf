/*
 * Bundles the two checkout use cases that the MineTec step depends on.
 */
package minetec

import checkout.GetCheckoutInfos
import checkout.RegisterCB

interface MineTecUseCases {

    val checkoutInfosUseCase: GetCheckoutInfos

    val registerCBUseCase: RegisterCB
}
