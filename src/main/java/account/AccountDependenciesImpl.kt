package account

import accountusecases.GetConfigurationsReward
import accountusecases.StatisticsView
import accountusecases.TripsPresenterContract
import device.UnregisterDevice
import subscriptions.LoadSubscription

/**
 * The constructor order differs from the interface's property order, and AccountModule passes its
 * arguments positionally in this constructor order.
 */
class AccountDependenciesImpl(override val loadSubscription: LoadSubscription,
                              override val loadData: TripsPresenterContract,
                              override val getConfigurationsReward: GetConfigurationsReward,
                              override val unsubscribeAccountUseCase: StatisticsView,
                              override val unregisterDevice: UnregisterDevice
) : AccountDependencies
