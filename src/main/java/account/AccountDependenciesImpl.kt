/*
 * Satisfies AccountDependencies by storing each use case as a constructor property.
 */
package account

import accountusecases.GetConfigurationsReward
import accountusecases.UnsubscribeAccountUseCase
import accountusecases.LoadAccountAndAlertsUseCase
import device.UnregisterDevice
import subscriptions.LoadSubscription

/**
 * The parameter order differs from the interface's, but every type is distinct, so a positional
 * call in the wrong order fails to compile rather than swapping values.
 */
class AccountDependenciesImpl(override val loadSubscription: LoadSubscription,
                              override val loadData: LoadAccountAndAlertsUseCase,
                              override val getConfigurationsReward: GetConfigurationsReward,
                              override val unsubscribeAccountUseCase: UnsubscribeAccountUseCase,
                              override val unregisterDevice: UnregisterDevice
) : AccountDependencies
