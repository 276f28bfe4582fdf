package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import java.io.Serializable;

/**
 * A subscription of the account.
 */
public class Subscription implements Serializable {
    private String id;
    private String number;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
