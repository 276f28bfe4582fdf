package com.telmerio.vls.app.reward.invite

import androidx.fragment.app.Fragment

object InviteFriendFragmentHelper {
    /**
     * This is an unchecked cast that throws ClassCastException for any other fragment type.
     */
    fun asInviteFriendFragment(fragment: Fragment): InviteFriendFragment {
        return fragment as InviteFriendFragment
    }
}
