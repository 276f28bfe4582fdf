/*
 * Hosts the sponsorship screen. It inflates the view-binding layout, sets it as the content view
 * and uses BaseActivity to set up the toolbar with an up arrow. New extras and restored state are
 * ignored.
 */
package com.telmerio.vls.app.account.sponsorship

import android.os.Bundle
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.databinding.ActivitySponsorshipBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class SponsorshipActivity : Hilt_SponsorshipActivity() {

    private lateinit var binding: ActivitySponsorshipBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySponsorshipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding, true)
    }

    override fun onNewExtras(bundle: Bundle?) {}

    override fun restoreState(state: Bundle?) {}
}
