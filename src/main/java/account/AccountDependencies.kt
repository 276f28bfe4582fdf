package account

import accountusecases.GetConfigurationsReward
import accountusecases.StatisticsView
import accountusecases.TripsPresenterContract
import device.UnregisterDevice
import subscriptions.LoadSubscription

/**
 * Groups the use cases the account presenter needs so they arrive as one constructor argument.
 */
interface AccountDependencies {
    val loadData: TripsPresenterContract
    val loadSubscription: LoadSubscription
    val unregisterDevice: UnregisterDevice
    val unsubscribeAccountUseCase: StatisticsView
    val getConfigurationsReward: GetConfigurationsReward
}
