/*
 * The app's Application. On create it publishes itself as the static instance, it keeps the screen
 * in front for others to read, and it gives Matomo the tracker URL and site id from resources.
 */
package com.telmerio.vls

import com.telmerio.vls.app.base.BaseView
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.HiltAndroidApp
import org.matomo.sdk.TrackerBuilder
import org.matomo.sdk.extra.MatomoApplication

@HiltAndroidApp(MatomoApplication::class)
class VLSApplication : Hilt_VLSApplication() {

    /**
     * The screen in front, set by its presenter when it resumes.
     */
    var currentView: BaseView? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // Reading instance before this runs throws UninitializedPropertyAccessException.
        instance = this
    }

    /**
     * A public way to set currentView, whose own setter is private.
     */
    fun setCurrentView(view: BaseView) {
        currentView = view
    }

    override fun onCreateTrackerConfig(): TrackerBuilder =
        TrackerBuilder.createDefault(getString(R.string.matomo_url), resources.getInteger(R.integer.matomo_site_id))

    companion object {
        lateinit var instance: VLSApplication
            private set
    }
}
