package com.telmerio.cyclocity.vls.domain.model.invoices;

import java.io.Serializable;

/**
 * A payment transaction of the account.
 */
public class Transaction implements Serializable {
}
