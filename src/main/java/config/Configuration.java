package config;

/**
 * The contract's settings for the app: the default offer and whether riders are asked to rate it.
 */
public class Configuration {
    private Long defaultOfferId;
    private boolean ratingEnabled;

    public Long getDefaultOfferId() {
        return defaultOfferId;
    }

    public boolean isRatingEnabled() {
        return ratingEnabled;
    }
}
