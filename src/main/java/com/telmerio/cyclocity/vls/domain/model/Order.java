package com.telmerio.cyclocity.vls.domain.model;

import java.io.Serializable;

/**
 * An order of the account.
 */
public class Order implements Serializable {
}
