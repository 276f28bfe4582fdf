/*
 * Satisfies SubscriptionListUseCases with only the injected LoadSubscriptions loader.
 */
package dratevan

import subscriptionlist.SubscriptionListUseCases
import subscriptionsdomain.LoadSubscriptions

class DrateVanUseCasesImpl(
        override val loadSubscriptions: LoadSubscriptions) : SubscriptionListUseCases
