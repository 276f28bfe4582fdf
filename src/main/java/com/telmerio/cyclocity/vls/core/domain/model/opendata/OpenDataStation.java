package com.telmerio.cyclocity.vls.core.domain.model.opendata;

import java.io.Serializable;

/**
 * A station from the open data feed.
 */
public class OpenDataStation implements Serializable {
}
