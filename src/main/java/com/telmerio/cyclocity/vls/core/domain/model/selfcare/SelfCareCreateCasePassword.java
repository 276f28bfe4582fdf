/*
 * A case with no fields, whose subtype is always the string "PASSWORD".
 */
package com.telmerio.cyclocity.vls.core.domain.model.selfcare;

/**
 * A case about the account's password.
 */
public class SelfCareCreateCasePassword extends SelfCareCreateCase {
    @Override
    public String getSubtype() {
        return "PASSWORD";
    }
}
