package com.telmerio.cyclocity.vls.core.domain.model;

import java.io.Serializable;

/**
 * An error described by the back end, handed between screens.
 */
public class Error implements Serializable {
}
