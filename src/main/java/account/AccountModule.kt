package account

import accountusecases.GetConfigurationsReward
import accountusecases.StatisticsView
import accountusecases.TripsPresenterContract
import com.telmerio.vls.app.account.AccountFragment
import com.telmerio.vls.app.account.AccountPresenter
import device.UnregisterDevice
import devicedata.UnregisterDeviceImpl
import subscriptions.LoadSubscription

/**
 * Each provide method binds a concrete implementation to the interface the account screen depends
 * on.
 */
class AccountModule {

    fun provideGetConfigurationsReward(impl: GetConfigurationsReward.Impl): GetConfigurationsReward = impl

    fun provideLoadData(impl: TripsPresenterContract.Impl): TripsPresenterContract = impl

    fun provideAccountPresenter(impl: AccountPresenter): AccountView = impl

    fun provideUnregisterDevice(impl: UnregisterDeviceImpl): UnregisterDevice = impl

    fun provideUnsubscribeAccountUseCase(impl: StatisticsView.Impl): StatisticsView = impl

    /**
     * The arguments are passed positionally, so they must stay in AccountDependenciesImpl's
     * constructor order.
     */
    fun provideAccountDependencies(loadSubscription: LoadSubscription,
                                   loadData: TripsPresenterContract,
                                   getConfigurationsReward: GetConfigurationsReward,
                                   unsubscribeAccountUseCase: StatisticsView,
                                   unregisterDevice: UnregisterDevice): AccountDependencies =
            AccountDependenciesImpl(loadSubscription, loadData, getConfigurationsReward, unsubscribeAccountUseCase, unregisterDevice)

    /**
     * The fragment itself serves as the view, so AccountFragment must implement
     * AccountFragmentView.
     */
    fun provideAccountView(fragment: AccountFragment): AccountFragmentView = fragment
}
