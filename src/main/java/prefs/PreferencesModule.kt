/*
 * Binds the preferences dialog's view, presenter and arguments into Hilt's fragment component. The
 * account and the optional reward are read from the hosting fragment's arguments under ARG_ACCOUNT
 * and ARG_REWARD.
 */
package prefs

import androidx.fragment.app.Fragment
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import com.telmerio.vls.app.account.dialog.preferences.PreferencesDialog
import com.telmerio.vls.app.account.dialog.preferences.PreferencesPresenter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/**
 * The preferences dialog's bindings: the account and reward shown come from its arguments.
 */
@Module
@InstallIn(FragmentComponent::class)
object PreferencesModule {
    const val ARG_ACCOUNT = "account"
    const val ARG_REWARD = "reward"

    @Provides
    fun provideView(fragment: Fragment): PreferencesView = fragment as PreferencesDialog

    @Provides
    fun providePresenter(impl: PreferencesPresenter): PreferencesPresenterContract = impl

    @Provides
    fun provideAccount(fragment: Fragment): Account = fragment.requireArguments().getSerializable(ARG_ACCOUNT) as Account

    @Provides
    fun provideReward(fragment: Fragment): Reward? = fragment.requireArguments().getSerializable(ARG_REWARD) as Reward?
}
