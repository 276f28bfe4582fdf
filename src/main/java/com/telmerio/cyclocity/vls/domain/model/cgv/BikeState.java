/*
 * Six lock states, including unknown and technical issue.
 */
package com.telmerio.cyclocity.vls.domain.model.cgv;

/**
 * The state the bike's lock reports.
 */
public enum BikeState {
    LOCKED, CAN_BE_LOCKED, CAN_NOT_BE_LOCKED, UNKNOWN, HANGED, TECHNICAL_ISSUE
}
