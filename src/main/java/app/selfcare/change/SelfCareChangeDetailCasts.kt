package app.selfcare.change

import androidx.fragment.app.Fragment
import com.telmerio.vls.app.selfcare.subscription.change.detail.SelfCareSubscriptionChangeDetailFragment

/**
 * Throws ClassCastException unless the fragment is a SelfCareSubscriptionChangeDetailFragment.
 */
object SelfCareChangeDetailCasts {
    fun asChangeDetailFragment(fragment: Fragment): SelfCareSubscriptionChangeDetailFragment = fragment as SelfCareSubscriptionChangeDetailFragment
}
