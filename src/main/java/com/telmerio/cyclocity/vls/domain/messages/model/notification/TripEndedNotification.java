/*
 * An immutable summary of a finished trip: the two station names and the duration in minutes. The
 * constructor fixes all three, and afterwards they are only read.
 */
package com.telmerio.cyclocity.vls.domain.messages.model.notification;

/**
 * Summary of a finished trip, shown when its "ride end" notification arrives.
 */
public class TripEndedNotification {
    private final String startStationName;
    private final String endStationName;
    /**
     * A boxed Long, so the duration can be null; callers that unbox it must check for null first.
     */
    private final Long durationMinutes;

    public TripEndedNotification(String startStationName, String endStationName, Long durationMinutes) {
        this.startStationName = startStationName;
        this.endStationName = endStationName;
        this.durationMinutes = durationMinutes;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public Long getDurationMinutes() {
        return durationMinutes;
    }
}
