/*
 * Stand-in for the Matomo Android SDK's TrackerBuilder: the address and site of a tracker.
 */
package org.matomo.sdk;

public class TrackerBuilder {
    private final String apiUrl;
    private final int siteId;

    public TrackerBuilder(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    /**
     * Takes no Matomo argument, unlike the SDK's build(Matomo).
     */
    public Tracker build() {
        return new Tracker(apiUrl, siteId);
    }
}
