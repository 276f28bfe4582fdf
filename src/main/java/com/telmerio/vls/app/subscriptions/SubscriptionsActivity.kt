package com.telmerio.vls.app.subscriptions

import android.os.Bundle
import com.telmerio.vls.databinding.ActivitySubscriptionsBinding

internal class SubscriptionsActivity : SubscriptionsActivityBase() {

    private lateinit var binding: ActivitySubscriptionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubscriptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // setContentView runs before setupContent, so the inflated binding is already attached
        // when the base class uses it.
        setupContent(binding, true)
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

}
