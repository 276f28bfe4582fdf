/*
 * Lets Hilt supply AccountFragment in fragment scope by casting the component's Fragment, so
 * injection fails with ClassCastException for any other fragment type.
 */
package account

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import com.telmerio.vls.app.account.AccountFragment

@Module
@InstallIn(FragmentComponent::class)
object AccountFragmentCaster {

    @Provides
    fun asAccountFragment(fragment: Fragment): AccountFragment = fragment as AccountFragment

}
