/*
 * Hosts the payments screen. On creation it inflates the view binding, sets it as the content view
 * and passes it to the base class's toolbar setup.
 */
package com.telmerio.vls.app.payments

import android.os.Bundle
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.databinding.ActivityPaymentsBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class PaymentsActivity : Hilt_PaymentsActivity() {

    private lateinit var binding: ActivityPaymentsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentsBinding.inflate(layoutInflater)
        // The binding is inflated and set as content before setupToolbar receives it.
        setContentView(binding.root)
        setupToolbar(binding, true)
    }

    /**
     * The body is empty, so this activity reads nothing back from saved state.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
    }

}
