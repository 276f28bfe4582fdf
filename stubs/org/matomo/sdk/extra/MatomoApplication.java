/*
 * Stand-in for the Matomo Android SDK's MatomoApplication: an Application that builds its tracker
 * once, from the configuration the app gives.
 */
package org.matomo.sdk.extra;

import android.app.Application;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

public abstract class MatomoApplication extends Application {
    private Tracker tracker;

    public synchronized Tracker getTracker() {
        // Builds with no Matomo, unlike the SDK, which passes getMatomo() to build.
        if (tracker == null) tracker = onCreateTrackerConfig().build();
        return tracker;
    }

    public abstract TrackerBuilder onCreateTrackerConfig();
}
