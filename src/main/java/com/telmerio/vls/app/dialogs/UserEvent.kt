package com.telmerio.vls.app.dialogs

/**
 * What a signed-out rider tried to do: the sign-in prompt says it.
 */
enum class UserEvent { FREE_BIKE, OPEN_PARK, ADD_STATION_TO_FAVORITE, ADD_PARK_TO_FAVORITE, BOOK_BIKE }
