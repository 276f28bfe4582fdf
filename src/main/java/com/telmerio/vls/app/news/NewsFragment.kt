/*
 * Fragment showing the news list. The injected presenter loads news and calls back into the
 * showNews, loading and error methods, while the swipe-to-refresh gesture and the error Snackbar's
 * retry both force a reload. The adapter is created once in onCreate and outlives views, whereas
 * the binding exists only from onCreateView to onDestroyView. Tapping a row opens
 * NewsDetailActivity with the item attached to the intent.
 */
package com.telmerio.vls.app.news

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import app.intent.setNews
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.app.news.details.NewsDetailActivity
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentNewsBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class NewsFragment :
    Hilt_NewsFragment(),
    NewsView,
    SwipeRefreshLayout.OnRefreshListener {

    @Inject
    lateinit var presenter: NewsPresenterContract

    /**
     * Created in onCreate, so it must not be used before then; the same instance is reattached to
     * each new RecyclerView.
     */
    private lateinit var mAdapter: NewsAdapter

    /**
     * Null outside the view lifecycle; getBinding() throws NullPointerException if called then.
     */
    private var binding: FragmentNewsBinding? = null

    private fun initAdapter() {
        mAdapter = NewsAdapter()
        mAdapter.setOnItemClickListener { _: View, news: News, _: Int ->
            openNewsDetail(news)
        }
    }

    /**
     * Needs the binding, so it runs from onViewCreated rather than onCreate.
     */
    private fun initRecyclerView() {
        getBinding().recyclerView.run {
            setHasFixedSize(true)
            adapter = this@NewsFragment.mAdapter
        }

        getBinding().swipeRefreshLayout.setOnRefreshListener(this)
    }

    private fun openNewsDetail(news: News) {
        // Fade-in and fade-out animations are passed as launch options to startActivity.
        val options = ActivityOptionsCompat.makeCustomAnimation(requireBaseActivity(),
            android.R.anim.fade_in, android.R.anim.fade_out)

        val intent = Intent(context, NewsDetailActivity::class.java)
        intent.setNews(news)
        startActivity(intent, options.toBundle())
    }

    override fun restoreState(bundle: Bundle?) {
        super.restoreState(bundle)
        // Each restore triggers a forced news load through the presenter's onViewReady.
        presenter.onViewReady()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is attached as soon as the fragment gets a context, before any view
        // exists.
        attachPresenter(presenter, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNewsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    override fun showNews(news: List<News>) = mAdapter.submitItems(news)

    override fun showLoading() {
        getBinding().swipeRefreshLayout.isRefreshing = true
    }

    override fun hideLoading() {
        getBinding().swipeRefreshLayout.isRefreshing = false
    }

    override fun showLoadingError(error: Throwable) {
        getBinding().swipeRefreshLayout.isRefreshing = false

        // With a view, a Snackbar offers a retry that forces a reload; without one, only a Toast
        // is shown.
        view?.let {
            Snackbar.make(it, R.string.loading_error, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry) { presenter.loadNews(forceRefresh = true) }
                .setActionTextColor(Color.WHITE)
                .show()
        } ?: Toast.makeText(context, R.string.loading_error, Toast.LENGTH_LONG).show()
    }

    override fun onRefresh() = presenter.loadNews(forceRefresh = true)

    private fun getBinding(): FragmentNewsBinding = binding!!
}
