/*
 * Stand-in for the Matomo Android SDK's Tracker: it queues each tracking request for the site it
 * was built for. There is no analytics server here, so the queue is never sent to apiUrl.
 */
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private final List<TrackMe> queue = new ArrayList<>();

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public synchronized Tracker track(TrackMe trackMe) {
        trackMe.set("idsite", String.valueOf(siteId));
        queue.add(trackMe);
        return this;
    }
}
