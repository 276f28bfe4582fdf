/*
 * Holds the contract the back end describes, as deserialized data: its name, currency, service
 * name and country, plus a nested VersionPolicy, Features, Configuration and Settings. The nested
 * objects start as empty instances, so their getters return an object with default values when the
 * data leaves them out.
 */
package config;

/**
 * The bike-sharing contract (city and operator) this build serves, as the back end describes it.
 */
public class Contract {
    private String name;
    private String currency;
    private String serviceName;
    private String countryCode;
    /**
     * The only nested object with a setter; the others can be filled only through deserialization.
     */
    private VersionPolicy versionPolicy = new VersionPolicy();
    private Features features = new Features();
    private Configuration configuration = new Configuration();
    private Settings settings = new Settings();

    /** How the app shows the contract. */
    public static class Settings {
        private boolean partnerHidden;

        /** Partners' mails are not offered. */
        public boolean isPartnerHidden() {
            return partnerHidden;
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The contract's name, as the back end's paths take it. */
    @Override
    public String toString() {
        // Returns name as is, so it is null until a name is set.
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public VersionPolicy getVersionPolicy() {
        return versionPolicy;
    }

    public void setVersionPolicy(VersionPolicy versionPolicy) {
        this.versionPolicy = versionPolicy;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Features getFeatures() {
        return features;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
