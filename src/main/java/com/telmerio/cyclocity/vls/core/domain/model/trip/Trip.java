/*
 * Holds one trip as getTrips answers it: its id, start date, length in whole minutes, bike and
 * authorization. tripId has a getter but no setter, so code can read it but not change it.
 */
package com.telmerio.cyclocity.vls.core.domain.model.trip;

import java.io.Serializable;
import java.util.Date;

/**
 * A trip of the account.
 */
public class Trip implements Serializable {
    private String tripId;
    private Date startDate;
    /**
     * A boxed Long that may be null, so unboxing it without a check throws.
     */
    private Long durationInMinutes;
    private String bikeId;
    private String authorizationId;

    public String getTripId() {
        return tripId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Long getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(Long durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public String getBikeId() {
        return bikeId;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public String getAuthorizationId() {
        return authorizationId;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }
}
