/*
 * Backs a list of news items, one view per item. compare gives the base adapter its item order,
 * and each holder fills title, date, text and image. getSelectedPosition maps the stored selection
 * to an index in the current items, so setSelectedNews must be called first for it to point at a
 * real item. Images load with no disk cache, and the progress bar stays visible until the load
 * listener reports.
 */
package app.news.detail

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.RecyclerViewAdapter
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.NewsDetailViewBinding
import formatting.TransactionFormatter
import views.setVisible

/**
 * Sorts news newest first; an item with no date sorts after any dated one.
 */
class NewsDetailAdapter : RecyclerViewAdapter<News>() {
    /**
     * Held by reference but matched by id in getSelectedPosition, so a fresh copy of the same news
     * still finds its position.
     */
    private var selectedNews: News? = null

    override fun compare(lhs: News, rhs: News): Int {
        val leftDate = lhs.date
        val rightDate = rhs.date

        // With both dates present, comparing right to left reverses the natural order: when left
        // is older the result is positive, so left sorts after.
        return when {
            // If only the left date is null it returns +1, placing it after the right; if only
            // the right one is, -1; if both are, 0.
            rightDate == null || leftDate == null -> when {
                rightDate != null -> +1
                leftDate != null -> -1
                else -> 0
            }
            else -> rightDate.compareTo(leftDate)
        }
    }

    /**
     * Returns 0 when nothing is selected, and -1 when the selected id is not among the items.
     */
    fun getSelectedPosition(): Int {
        // find takes the first item with the same id, so with duplicate ids the first match wins;
        // indexOf of a null find gives -1.
        return when (val selected = selectedNews) {
            null -> 0
            else -> items.indexOf(items.find { it.id == selected.id })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        // attachToParent is false because the RecyclerView adds the row itself; attaching it here
        // would fail when the list adds it.
        val binding = NewsDetailViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NewsViewHolder(binding)
    }

    /**
     * Set the current selected news
     */
    fun setSelectedNews(news: News?) {
        // No notify call follows, so views already bound are not redrawn.
        this.selectedNews = news
    }

    inner class NewsViewHolder(private val binding: NewsDetailViewBinding) : ItemViewHolder(binding.root) {

        /**
         * Every field is set on each bind, including null ones, so a recycled holder never shows
         * the previous item's content.
         */
        override fun bind(item: News, position: Int) {
            binding.apply {
                title.text = item.title
                // A null date clears the field instead of keeping the old text.
                date.text = item.date?.let { TransactionFormatter.Default.format(it) }
                content.text = item.content

                item.imageUrl
                        ?.let {
                            // Shown before the load starts; ImageLoadListener hides it when the
                            // load succeeds or fails.
                            progressBar.setVisible(true)
                            // DiskCacheStrategy.NONE writes nothing to disk, so each bind fetches
                            // the image again unless it is still in memory; a failed load shows
                            // ic_not_valid.
                            val requestOptions = RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .centerCrop()
                                    .error(R.drawable.ic_not_valid)

                            // with(binding.root) ties the request to the view's lifecycle, and
                            // into(image) cancels the load that view had before.
                            Glide.with(binding.root)
                                    .load(it)
                                    .listener(ImageLoadListener(binding))
                                    .apply(requestOptions)
                                    .into(image)

                        }
                        ?: run {
                            // A recycled page's pending load is cleared before the placeholder.
                            Glide.with(binding.root).clear(image)
                            progressBar.setVisible(false)
                            image.setImageResource(R.drawable.ic_no_image)
                        }
            }
        }
    }

    /**
     * Both callbacks only hide the progress bar and return false.
     */
    inner class ImageLoadListener(
            private val binding: NewsDetailViewBinding
    ) : RequestListener<Drawable> {
        /**
         * Returning false lets Glide go on and put the error drawable into the view.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            binding.progressBar.setVisible(false)
            return false
        }

        /**
         * Returning false lets Glide set the loaded drawable on the image as usual.
         */
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            binding.progressBar.setVisible(false)
            return false
        }
    }
}
