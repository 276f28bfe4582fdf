package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;
import java.util.List;

/**
 * An offer that can be subscribed.
 */
public class Offer implements Serializable {
    private String id;
    private String name;
    /** What is sold under the offer; none when it is no longer sold. */
    private List<String> items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private boolean displayable;

    public boolean isDisplayable() {
        return displayable;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
