package com.telmerio.cyclocity.vls.domain.model.shops;

import java.io.Serializable;

/**
 * A shop selling subscriptions.
 */
public class Shop implements Serializable {
}
