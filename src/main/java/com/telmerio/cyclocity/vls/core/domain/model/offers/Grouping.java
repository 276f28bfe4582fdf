package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;

/**
 * A group of offers.
 */
public class Grouping implements Serializable {
}
