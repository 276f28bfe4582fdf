package minetec

import androidx.fragment.app.Fragment
import com.telmerio.vls.app.pay.step.minetec.MineTecFragment

object MineTecFragmentCaster {

    /**
     * Unchecked cast: it throws ClassCastException unless the fragment is a MineTecFragment.
     */
    fun asMineTecFragment(fragment: Fragment): MineTecFragment = fragment as MineTecFragment

}
