/*
 * Fragment-scoped Hilt binding that casts the component's Fragment to
 * SelfCareSubscriptionChangeDetailFragment so that type can be injected; the cast throws
 * ClassCastException for any other fragment.
 */
package app.selfcare.change

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import com.telmerio.vls.app.selfcare.subscription.change.detail.SelfCareSubscriptionChangeDetailFragment

@Module
@InstallIn(FragmentComponent::class)
object SelfCareChangeDetailCasts {
    @Provides
    fun asChangeDetailFragment(fragment: Fragment): SelfCareSubscriptionChangeDetailFragment = fragment as SelfCareSubscriptionChangeDetailFragment
}
