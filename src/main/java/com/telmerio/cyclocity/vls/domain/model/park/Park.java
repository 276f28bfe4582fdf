package com.telmerio.cyclocity.vls.domain.model.park;

import java.io.Serializable;

/**
 * A park for bikes.
 */
public class Park implements Serializable {
}
