package com.telmerio.vls.app.subscriptions

import android.os.Bundle
import com.telmerio.vls.databinding.ActivitySubscriptionsBinding

internal class SubscriptionsActivity : SubscriptionsActivityBase() {

    private lateinit var binding: ActivitySubscriptionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubscriptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // setContentView runs before setupToolbar, so the inflated binding is already attached
        // when the base class uses it.
        setupToolbar(binding, true)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
    }

}
