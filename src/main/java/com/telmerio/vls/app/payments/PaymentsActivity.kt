package com.telmerio.vls.app.payments

import android.os.Bundle
import com.telmerio.vls.databinding.ActivityPaymentsBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PaymentsActivity : BaseActivity() {

    private lateinit var binding: ActivityPaymentsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentsBinding.inflate(layoutInflater)
        // The binding is inflated and set as content before bindContent receives it.
        setContentView(binding.root)
        bindContent(binding, true)
    }

    override fun onSetupData(savedInstanceState: Bundle?) {
    }

}
