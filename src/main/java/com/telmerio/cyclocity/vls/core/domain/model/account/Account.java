/*
 * A Serializable bean whose id and e-mail can be set; the other fields have no setters and keep
 * their defaults here.
 */
package com.telmerio.cyclocity.vls.core.domain.model.account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A customer account.
 */
public class Account implements Serializable {
    private UUID id;
    /**
     * Starts empty, not null, so a new account's bookmarks can be iterated.
     */
    private List<Integer> bookmarkedStations = new ArrayList<>();
    /**
     * Integer, not int, so null stays distinct from zero points.
     */
    private Integer points;
    private String email;
    private OptIn optInSystem;
    private OptIn optInPartner;

    /** Whether the account takes the service's (system) or its partners' mails. */
    public enum OptIn {
        ACTIVATED, DEACTIVATED
    }

    public Account() {
    }

    /**
     * Used by AccountManager.account to build an account from the stored id alone.
     */
    public Account(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public OptIn getOptInSystem() {
        return optInSystem;
    }

    public OptIn getOptInPartner() {
        return optInPartner;
    }

    /** The numbers of the stations the rider bookmarked. */
    public List<Integer> getBookmarkedStations() {
        // Returns the live list, so changes to it change the account.
        return bookmarkedStations;
    }

    /** The rider's rewards points; null when the account has no rewards. */
    public Integer getPoints() {
        return points;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
