/*
 * Implements MineTecUseCases by storing both use cases as constructor properties.
 */
package minetec

import checkout.GetCheckoutInfos
import checkout.RegisterCB

class MineTecUseCasesImpl(override val checkoutInfosUseCase: GetCheckoutInfos,
                               override val registerCBUseCase: RegisterCB) : MineTecUseCases
