/*
 * A mutable bean in which every field has a getter and all but displayable have a setter; lists
 * are stored and returned as given, not copied.
 */
package com.telmerio.cyclocity.vls.core.domain.model.offers;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * An offer that can be subscribed.
 */
public class Offer implements Serializable {
    /**
     * id is a String, not a UUID like cgau.
     */
    private String id;
    private String name;
    private String code;
    /**
     * A double, so decimal prices such as 0.1 are not exact in binary.
     */
    private double price;
    /** The offer's terms of use (CGAU), a document of the back end; null when it has none. */
    private UUID cgau;
    /**
     * Null until set; getProofs returns this list itself.
     */
    private List<Proof> proofs;
    /**
     * No setter, so it is false on a new offer.
     */
    private boolean displayable;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public UUID getCgau() {
        return cgau;
    }

    public void setCgau(UUID cgau) {
        this.cgau = cgau;
    }

    public List<Proof> getProofs() {
        return proofs;
    }

    public void setProofs(List<Proof> proofs) {
        this.proofs = proofs;
    }

    public boolean isDisplayable() {
        return displayable;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        // Stored as given, and an empty list and null are not told apart here.
        this.items = items;
    }
}
