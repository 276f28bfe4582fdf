/*
 * RecyclerView adapter for news rows. It orders items newest first, binds the title and formatted
 * date, and loads each row's image with Glide while a progress bar is shown. ImageLoadListener
 * hides that progress bar whether loading succeeds or fails.
 */
package com.telmerio.vls.app.news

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
import com.telmerio.vls.databinding.NewsItemBinding
import formatting.TransactionFormatter
import views.setVisible

class NewsAdapter : RecyclerViewAdapter<News>() {

    /**
     * Sorts by date, latest first, with undated items last. For two dates, rhs.compareTo(lhs) puts
     * the later one first. An undated lhs against a dated rhs returns 1, and the reverse returns
     * -1. Two undated items compare equal.
     */
    override fun compare(lhs: News, rhs: News): Int {
        val lds = lhs.date
        val rds = rhs.date

        return when {
            rds == null || lds == null -> when {
                rds != null -> 1
                lds != null -> -1
                else -> 0
            }
            else -> rds.compareTo(lds)
        }
    }

    private val errorImage = R.drawable.ic_not_valid

    /**
     * Shared by every row: images are not written to the disk cache, they are center-cropped, and
     * ic_not_valid is shown when a load fails.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .centerCrop()
        .error(errorImage)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val binding = NewsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NewsViewHolder(binding)
    }

    inner class NewsViewHolder(
        private val binding: NewsItemBinding
    ) : ItemViewHolder(binding.root) {

        override fun bind(item: News, position: Int) {
            binding.run {
                newsTitle.text = item.title
                // A null date leaves the date text empty.
                newsDate.text = item.date?.let { TransactionFormatter.Default.format(it) }

                val url = item.imageUrl

                if (url != null) {
                    // The progress bar is shown before the load and hidden only by
                    // ImageLoadListener.
                    progressBar.setVisible(true)

                    Glide
                        .with(binding.root)
                        .load(url)
                        .listener(ImageLoadListener(binding))
                        .apply(requestOptions)
                        .into(newsImage)
                } else {
                    // Without a URL, a recycled row's pending load is cleared, then the no-image
                    // placeholder is shown and no load starts.
                    Glide.with(binding.root).clear(newsImage)
                    progressBar.setVisible(false)
                    newsImage.setImageResource(R.drawable.ic_no_image)
                }
            }
        }
    }

    inner class ImageLoadListener(
        private val binding: NewsItemBinding
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            binding.progressBar.setVisible(false)

            // Returning false lets Glide still apply the error drawable to the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            binding.progressBar.setVisible(false)

            // Returning false lets Glide set the loaded drawable on newsImage itself.
            return false
        }
    }
}
