/*
 * Lets activity-scoped code inject NewsDetailActivity directly by casting the component's Activity
 * binding; the unscoped method casts again on each injection.
 */
package app.news.detail

import android.app.Activity
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import com.telmerio.vls.app.news.details.NewsDetailActivity

/**
 * Throws ClassCastException if the activity is not a NewsDetailActivity.
 */
@Module
@InstallIn(ActivityComponent::class)
object NewsDetailActivityCasts {
    @Provides
    fun asNewsDetailActivity(activity: Activity): NewsDetailActivity =
            activity as NewsDetailActivity
}
