/*
 * Subclasses supply the subtype as a string; the nested enums hold the values that the stolen-bike
 * case takes for its fields.
 */
package com.telmerio.cyclocity.vls.core.domain.model.selfcare;

/**
 * A customer-care case that the rider opens; [subtype] tells what it is about.
 */
public abstract class SelfCareCreateCase {
    public abstract String getSubtype();

    /** What the case is attached to. */
    public enum Qualification { TRIP }

    public enum SubType { STOLEN_BIKE }

    /** How the rider wants customer care to answer. */
    public enum Resolution { CALL_BACK, EMAIL_REPLY }
}
