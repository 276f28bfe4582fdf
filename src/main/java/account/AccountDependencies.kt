/*
 * Groups the five use cases the account screen needs behind one interface, so a single injected
 * object carries the loading, subscription, reward, unsubscribe and device-unregister work.
 */
package account

import accountusecases.GetConfigurationsReward
import accountusecases.UnsubscribeAccountUseCase
import accountusecases.LoadAccountAndAlertsUseCase
import device.UnregisterDevice
import subscriptions.LoadSubscription

interface AccountDependencies {
    val loadData: LoadAccountAndAlertsUseCase
    val loadSubscription: LoadSubscription
    val unregisterDevice: UnregisterDevice
    val unsubscribeAccountUseCase: UnsubscribeAccountUseCase
    val getConfigurationsReward: GetConfigurationsReward
}
