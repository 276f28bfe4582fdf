/*
 * Read-only, with no setters and no constructor arguments, so the fields of a new Alert are null.
 */
package com.telmerio.cyclocity.vls.core.domain.model.account;

import com.telmerio.cyclocity.vls.domain.model.account.AlertPageRedirection;
import java.io.Serializable;
import java.util.UUID;

/**
 * A notice for the account, with the page that settles it.
 */
public class Alert implements Serializable {
    private String message;
    private AlertPageRedirection page;
    /**
     * Held as a UUID, not as a date.
     */
    private UUID dueMonth;

    public String getMessage() {
        return message;
    }

    public AlertPageRedirection getPage() {
        return page;
    }

    public UUID getDueMonth() {
        return dueMonth;
    }
}
