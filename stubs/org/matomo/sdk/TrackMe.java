/*
 * Stand-in for the Matomo Android SDK's TrackMe (the SDK is not served by the registries this
 * project builds from): the query parameters of one tracking request.
 */
package org.matomo.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackMe {
    private final Map<String, String> values = new LinkedHashMap<>();

    public synchronized TrackMe set(String key, String value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
        return this;
    }

    public synchronized String get(String key) {
        return values.get(key);
    }
}
