package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;

/**
 * A badge shown on an offer.
 */
public class Badge implements Serializable {
}
