/*
 * Sets the layout and a toolbar for the news detail screen; the news loads on its own, so
 * restoreState has nothing to do.
 */
package com.telmerio.vls.app.news.details

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts [NewsDetailFragment]; it is started with the news item to open (setNews).
 */
@AndroidEntryPoint(BaseActivity::class)
class NewsDetailActivity : Hilt_NewsDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        setupToolbar(ViewBinding { findViewById<View>(R.id.news_detail_root) }, true)
    }

    override fun restoreState(state: Bundle?) = Unit
}
