/*
 * Activity that shows the news layout with its toolbar; restoreState returns Unit without reading
 * the bundle.
 */
package com.telmerio.vls.app.news

import android.os.Bundle
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.databinding.ActivityNewsBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class NewsActivity : Hilt_NewsActivity() {

    private lateinit var binding: ActivityNewsBinding

    /**
     * The bundle is ignored, so nothing is restored when the activity is recreated.
     */
    override fun restoreState(bundle: Bundle?) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before setContentView and setupToolbar use its root.
        binding = ActivityNewsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding, true)
    }
}
