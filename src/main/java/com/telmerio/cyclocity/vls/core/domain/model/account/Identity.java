/*
 * Jackson fills the private fields through @JsonProperty, with no setters.
 */
package com.telmerio.cyclocity.vls.core.domain.model.account;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A rider's identity, found by its e-mail: the contract that its account is on.
 */
public class Identity {
    @JsonProperty private String email;
    @JsonProperty private String contractId;

    /**
     * Tests only the e-mail, so contractId may still be null.
     */
    public boolean exists() {
        return email != null;
    }

    public String contractId() {
        return contractId;
    }
}
