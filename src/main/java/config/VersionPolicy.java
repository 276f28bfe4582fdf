/*
 * Holds the contract's lowest accepted app version as a settable AppVersion, null until it is set.
 */
package config;

/**
 * Which app versions the contract still accepts. No minimum version means every version.
 */
public class VersionPolicy {
    private AppVersion minimumVersion;

    public AppVersion getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(AppVersion minimumVersion) {
        this.minimumVersion = minimumVersion;
    }
}
