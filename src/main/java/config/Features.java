package config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the contract offers.
 */
public class Features {
    private boolean migrationEnabled;
    @JsonProperty private boolean otherContractsAllowed;

    /** Accounts of the former service are moved over on the back end's migration page. */
    public boolean isMigrationEnabled() {
        return migrationEnabled;
    }

    /** A rider whose account is on another contract may sign up for this one. */
    public boolean allowsOtherContracts() {
        return otherContractsAllowed;
    }
}
