/*
 * Hosts the invite-a-friend screen. It inflates the generated view binding for its layout, makes
 * the binding's root the content view and sets up the toolbar through the base activity, with Hilt
 * injecting through the generated base class.
 */
package com.telmerio.vls.app.reward.invite

import android.os.Bundle
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.databinding.ActivityInviteFriendBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class InviteFriendActivity : Hilt_InviteFriendActivity() {
    private lateinit var binding: ActivityInviteFriendBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInviteFriendBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding, true)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
    }
}
