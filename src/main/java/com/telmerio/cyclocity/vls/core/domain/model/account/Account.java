package com.telmerio.cyclocity.vls.core.domain.model.account;

import java.io.Serializable;
import java.util.UUID;

/**
 * A customer account.
 */
public class Account implements Serializable {
    private UUID id;
    private String email;

    public Account() {
    }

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

    public void setEmail(String email) {
        this.email = email;
    }
}
