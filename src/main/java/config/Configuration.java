package config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The contract's settings for the app: the default offer and the booking reminder.
 */
public class Configuration {
    private Long defaultOfferId;
    @JsonProperty
    private boolean reminder;

    public Long getDefaultOfferId() {
        return defaultOfferId;
    }

    /** Whether a booking counts down on the station screen. */
    public boolean hasReminder() {
        return reminder;
    }
}
