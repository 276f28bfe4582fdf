package com.telmerio.cyclocity.vls.domain.model.news;

import java.io.Serializable;

/**
 * A news item of the contract.
 */
public class News implements Serializable {
}
