package account

import androidx.fragment.app.Fragment
import com.telmerio.vls.app.account.AccountFragment

object AccountFragmentCaster {

    /**
     * Unchecked cast: it throws ClassCastException for any fragment that is not an
     * AccountFragment.
     */
    fun asAccountFragment(fragment: Fragment): AccountFragment = fragment as AccountFragment

}
