/*
 * A RuntimeException that carries an optional back-end code; each is-predicate compares its
 * constant against the code, or against the message when there is no code.
 */
package com.telmerio.cyclocity.vls.core.domain.model;

/**
 * An error described by the back end, handed between screens: [code] is the back end's, the
 * message is shown.
 */
public class Error extends RuntimeException {
    private final String code;

    public Error(String message) {
        // The code is null, so the predicates test this message, and new
        // Error("NOT_FOUND").isNotFound() is true.
        this(null, message, null);
    }

    public Error(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The back end holds nothing for the request (404). */
    public boolean isNotFound() {
        return is("NOT_FOUND");
    }

    public boolean isSubscriptionAlreadyExists() {
        return is("SUBSCRIPTION_ALREADY_EXISTS");
    }

    public boolean isNoValidSubscription() {
        return is("NO_VALID_SUBSCRIPTION");
    }

    public boolean isLockedAccount() {
        return is("LOCKED_ACCOUNT");
    }

    public boolean isRewardChanged() {
        return is("REWARD_CHANGED");
    }

    /** The back end's code, or for an error made from a result's message, that message. */
    private boolean is(String kind) {
        // Calling equals on the constant means this does not throw when code and message are both
        // null; it then returns false.
        return kind.equals(code != null ? code : getMessage());
    }
}
