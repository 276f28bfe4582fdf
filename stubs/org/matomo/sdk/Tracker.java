/*
 * Stand-in for the Matomo Android SDK's Tracker: it queues each tracking request for the site it
 * was built for, once its tracking callbacks have seen it (one that answers null drops it). There
 * is no analytics server here, so the queue is never sent to apiUrl.
 */
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private final List<TrackMe> queue = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    public interface Callback {
        TrackMe onTrack(TrackMe trackMe);
    }

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public synchronized Tracker track(TrackMe trackMe) {
        trackMe.set("idsite", String.valueOf(siteId));
        for (Callback callback : callbacks) if (trackMe != null) trackMe = callback.onTrack(trackMe);
        if (trackMe != null) queue.add(trackMe);
        return this;
    }

    public synchronized void addTrackingCallback(Callback callback) {
        callbacks.add(callback);
    }
}
