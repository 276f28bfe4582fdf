package com.telmerio.vls.app.news

import android.os.Bundle
import com.telmerio.vls.databinding.ActivityNewsBinding

class NewsActivity : BaseNewsActivity() {

    private lateinit var binding: ActivityNewsBinding

    /**
     * This activity has no state to restore.
     */
    override fun onRestoreState(bundle: Bundle?) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before setContentView and initLayout use its root.
        binding = ActivityNewsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initLayout(binding, true)
    }
}
