/*
 * Three trip events: a long trip, a trip start and a trip end.
 */
package com.telmerio.cyclocity.vls.domain.messages.model.notification;

/**
 * The kind of a push notification, sent as its "type".
 */
public enum NotificationType {
    LONG_TRIP, RIDE_START, RIDE_END
}
