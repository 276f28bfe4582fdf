/*
 * Read-only: a new one has number 0 and null lists, and the getters return the stored lists
 * themselves.
 */
package com.telmerio.cyclocity.vls.core.domain.model.station;

import com.telmerio.cyclocity.vls.core.domain.model.bike.Bike;
import java.io.Serializable;
import java.util.List;
import booking.Booking;

/**
 * A station as the back end sees it live: its docked bikes and their unexpired bookings.
 */
public class Station implements Serializable {
    private int number;
    private List<Bike> bikes;
    /**
     * Kept apart from bikes; nothing here links a booking to a docked bike.
     */
    private List<Booking> bookings;

    public int getNumber() {
        return number;
    }

    public List<Bike> getBikes() {
        return bikes;
    }

    public List<Booking> getBookings() {
        return bookings;
    }
}
