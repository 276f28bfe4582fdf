/*
 * Filled once, either through the full constructor or left empty by the no-arg one, and read
 * through getters; isComplete checks the required parts.
 */
package com.telmerio.cyclocity.vls.core.domain.model.account;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.io.Serializable;

/**
 * A postal address; [complement] is its optional second line.
 */
public class Address implements Serializable {
    private String street;
    private String complement;
    private String city;
    private String zipCode;
    private String countryCode;

    public Address() {
    }

    public Address(String street, String complement, String city, String zipCode, String countryCode) {
        this.street = street;
        this.complement = complement;
        this.city = city;
        this.zipCode = zipCode;
        this.countryCode = countryCode;
    }

    public String getStreet() {
        return street;
    }

    public String getComplement() {
        return complement;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /** Street, zip code and city are all given. */
    @JsonIgnore
    public boolean isComplete() {
        // complement and countryCode are not checked, and a street of only spaces makes the result
        // false.
        return !isBlank(street) && !isBlank(zipCode) && !isBlank(city);
    }

    private static boolean isBlank(String value) {
        // trim drops leading and trailing spaces, so a whitespace-only value counts as blank.
        return value == null || value.trim().isEmpty();
    }
}
