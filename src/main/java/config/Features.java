package config;

/**
 * What the contract offers.
 */
public class Features {
    private boolean migrationEnabled;

    /** Accounts of the former service are moved over on the back end's migration page. */
    public boolean isMigrationEnabled() {
        return migrationEnabled;
    }
}
