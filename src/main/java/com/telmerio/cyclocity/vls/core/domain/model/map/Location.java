package com.telmerio.cyclocity.vls.core.domain.model.map;

import java.io.Serializable;

/**
 * A position of the user.
 */
public class Location implements Serializable {
}
