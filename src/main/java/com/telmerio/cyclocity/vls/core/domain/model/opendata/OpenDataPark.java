package com.telmerio.cyclocity.vls.core.domain.model.opendata;

import java.io.Serializable;

/**
 * A park from the open data feed.
 */
public class OpenDataPark implements Serializable {
}
