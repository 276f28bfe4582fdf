package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import java.io.Serializable;

/**
 * A subscription of the account.
 */
public class Subscription implements Serializable {
}
