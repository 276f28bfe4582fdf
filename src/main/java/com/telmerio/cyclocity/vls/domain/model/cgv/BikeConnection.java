/*
 * Three link states: linked, linking in progress, or not linked.
 */
package com.telmerio.cyclocity.vls.domain.model.cgv;

/**
 * The state of the Bluetooth link with the bike's lock.
 */
public enum BikeConnection {
    CONNECTED, CONNECTING, DISCONNECTED
}
