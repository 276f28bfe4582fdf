/*
 * Lets Hilt's activity component supply a SubscriptionActivity wherever one is injected, by
 * casting the component's Activity; injection fails in any other activity.
 */
package com.telmerio.vls.app.subscriptions.details

import android.app.Activity
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@Module
@InstallIn(ActivityComponent::class)
object SubscriptionActivityCaster {

    /**
     * Throws ClassCastException for any other activity type.
     */
    @Provides
    fun asSubscriptionActivity(activity: Activity): SubscriptionActivity = activity as SubscriptionActivity
}
