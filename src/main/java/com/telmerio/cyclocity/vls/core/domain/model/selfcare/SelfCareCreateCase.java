package com.telmerio.cyclocity.vls.core.domain.model.selfcare;

/**
 * A customer-care case that the rider opens; [subtype] tells what it is about.
 */
public abstract class SelfCareCreateCase {
    public abstract String getSubtype();
}
