package com.telmerio.vls.app.reward.invite

import android.os.Bundle
import com.telmerio.vls.databinding.ActivityInviteFriendBinding

class InviteFriendActivity : BaseInviteActivity() {
    private lateinit var binding: ActivityInviteFriendBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInviteFriendBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The layout is inflated and set before setupToolbar, which takes the binding.
        setupToolbar(binding, true)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
    }
}
