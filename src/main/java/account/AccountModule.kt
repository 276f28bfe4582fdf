/*
 * Wires the account screen for Hilt in fragment scope. Each concrete use case and the presenter
 * are bound to their interfaces, and those bindings are bundled into AccountDependencies. The
 * fragment, obtained through AccountFragmentCaster, is exposed as the view.
 */
package account

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import accountusecases.GetConfigurationsReward
import accountusecases.UnsubscribeAccountUseCase
import accountusecases.LoadAccountAndAlertsUseCase
import com.telmerio.vls.app.account.AccountFragment
import com.telmerio.vls.app.account.AccountPresenter
import device.UnregisterDevice
import devicedata.UnregisterDeviceImpl
import subscriptions.LoadSubscription

@Module
@InstallIn(FragmentComponent::class)
class AccountModule {

    @Provides
    fun provideGetConfigurationsReward(impl: GetConfigurationsReward.Impl): GetConfigurationsReward = impl

    @Provides
    fun provideLoadData(impl: LoadAccountAndAlertsUseCase.Impl): LoadAccountAndAlertsUseCase = impl

    @Provides
    fun provideAccountPresenter(impl: AccountPresenter): AccountPresenterContract = impl

    @Provides
    fun provideUnregisterDevice(impl: UnregisterDeviceImpl): UnregisterDevice = impl

    @Provides
    fun provideUnsubscribeAccountUseCase(impl: UnsubscribeAccountUseCase.Impl): UnsubscribeAccountUseCase = impl

    /**
     * Has no scope annotation, so a new bundle is built on each injection; every argument comes
     * from the bindings above except LoadSubscription, which is resolved from the wider graph.
     */
    @Provides
    fun provideAccountDependencies(loadSubscription: LoadSubscription,
                                   loadData: LoadAccountAndAlertsUseCase,
                                   getConfigurationsReward: GetConfigurationsReward,
                                   unsubscribeAccountUseCase: UnsubscribeAccountUseCase,
                                   unregisterDevice: UnregisterDevice): AccountDependencies =
            AccountDependenciesImpl(loadSubscription, loadData, getConfigurationsReward, unsubscribeAccountUseCase, unregisterDevice)

    /**
     * Returns the fragment itself, so AccountFragment must implement AccountFragmentView.
     */
    @Provides
    fun provideAccountView(fragment: AccountFragment): AccountFragmentView = fragment
}
