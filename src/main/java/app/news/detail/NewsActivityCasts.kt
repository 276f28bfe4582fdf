package app.news.detail

import android.app.Activity
import com.telmerio.vls.app.news.details.NewsDetailActivity

/**
 * Throws ClassCastException if the activity is not a NewsDetailActivity.
 */
object NewsActivityCasts {
    fun asNewsDetailActivity(activity: Activity): NewsDetailActivity =
            activity as NewsDetailActivity
}
