package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import com.telmerio.cyclocity.vls.domain.model.Order;
import java.io.Serializable;

/**
 * A subscription period with its offer.
 */
public class PeriodItem implements Serializable {
    private Order order;

    public Order getOrder() {
        return order;
    }
}
