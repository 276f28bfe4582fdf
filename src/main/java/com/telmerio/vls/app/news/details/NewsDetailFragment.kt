/*
 * Shows the news in a ViewPager2. The opened item is handed to the adapter before any list
 * arrives. restoreState asks the presenter to load, and showNews fills the pager and then jumps to
 * the opened item.
 */
package com.telmerio.vls.app.news.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.news.detail.NewsDetailAdapter
import app.news.detail.NewsDetailPresenterContract
import app.news.detail.NewsDetailView
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Pages through the news, opened at the one the user tapped.
 */
@AndroidEntryPoint(BaseFragment::class)
class NewsDetailFragment : Hilt_NewsDetailFragment(), NewsDetailView {

    @Inject
    lateinit var presenter: NewsDetailPresenterContract

    /**
     * One adapter per fragment instance, attached again to each new pager.
     */
    private val adapter = NewsDetailAdapter()

    private lateinit var pager: ViewPager2

    override fun init() {
        attachPresenter(presenter, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_news_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pager = view.findViewById(R.id.news_pager)
        pager.adapter = adapter
        // Set before the list arrives, so that showNews can find the item's position.
        adapter.setSelectedNews(presenter.news)
    }

    override fun restoreState(args: Bundle?) {
        presenter.onViewReady()
    }

    /**
     * A selected news item that the list no longer holds opens the first one.
     */
    override fun showNews(news: List<News>) {
        adapter.submitItems(news)
        // A position of -1 becomes 0, and the jump happens at once, without a scroll animation.
        pager.setCurrentItem(adapter.getSelectedPosition().coerceAtLeast(0), false)
    }

    /**
     * Progress maps to the base fragment's loading indicator.
     */
    override fun showProgress() = showLoading()

    override fun hideProgress() = hideLoading()
}
