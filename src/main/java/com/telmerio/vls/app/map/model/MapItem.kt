package com.telmerio.vls.app.map.model

import java.io.Serializable

/**
 * An item shown on the map.
 */
sealed class MapItem : Serializable
