/*
 * Holds the contract's settings as Jackson fills them, and exposes them read-only.
 */
package config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The contract's settings for the app: the default offer, whether riders are asked to rate it and
 * whether a booking counts down on the station screen.
 */
public class Configuration {
    /**
     * Boxed, so it stays null when the data gives no value.
     */
    private Long defaultOfferId;
    private boolean ratingEnabled;
    /**
     * Annotated so Jackson maps the private field, whose getter hasReminder is not in the get or
     * is form Jackson reads.
     */
    @JsonProperty
    private boolean reminder;

    public Long getDefaultOfferId() {
        return defaultOfferId;
    }

    public boolean isRatingEnabled() {
        return ratingEnabled;
    }

    public boolean hasReminder() {
        return reminder;
    }
}
