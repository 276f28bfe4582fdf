package com.telmerio.cyclocity.vls.core.domain.model.trip;

import java.io.Serializable;

/**
 * A trip of the account.
 */
public class Trip implements Serializable {
}
