/*
 * A mutable bean with a getter and setter for each field of a finished trip's payload: the start
 * and end station names, the start and end times, and the time until which the trip can be rated.
 * Every field starts null and stays null until its setter runs, so readers must handle missing
 * values.
 */
package com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.messages.notification;

import java.util.Calendar;

/**
 * Content of a "ride end" push notification, as the back end sends it.
 */
public class TripEndedNotification {
    private String startStationName;
    private String endStationName;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Calendar keeps a time zone with each instant. The getters hand out the stored Calendar
     * itself, so changing the returned object changes this notification.
     */
    private Calendar ratingExpirationDate;

    public String getStartStationName() {
        return startStationName;
    }

    public void setStartStationName(String startStationName) {
        this.startStationName = startStationName;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public void setEndStationName(String endStationName) {
        this.endStationName = endStationName;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public Calendar getRatingExpirationDate() {
        return ratingExpirationDate;
    }

    public void setRatingExpirationDate(Calendar ratingExpirationDate) {
        this.ratingExpirationDate = ratingExpirationDate;
    }
}
