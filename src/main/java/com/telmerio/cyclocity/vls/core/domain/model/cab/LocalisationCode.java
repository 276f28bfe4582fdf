/*
 * The constant names are the codes themselves, so name() returns "V" or "P".
 */
package com.telmerio.cyclocity.vls.core.domain.model.cab;

/**
 * Where the bike was found: V on the public way, P on private ground.
 */
public enum LocalisationCode {
    V, P
}
