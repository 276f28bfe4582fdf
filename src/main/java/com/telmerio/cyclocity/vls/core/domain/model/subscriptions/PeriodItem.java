package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import java.io.Serializable;

/**
 * A subscription period with its offer.
 */
public class PeriodItem implements Serializable {
}
