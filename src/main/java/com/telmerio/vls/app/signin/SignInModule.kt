/*
 * Provides the sign-in presenter's view by casting the activity; any other activity of this
 * component asking for it throws ClassCastException.
 */
package com.telmerio.vls.app.signin

import android.app.Activity
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

/**
 * The sign-in screen is the view of its presenter.
 */
@Module
@InstallIn(ActivityComponent::class)
object SignInModule {
    @Provides
    fun provideView(activity: Activity): SignInView = activity as SignInActivity
}
