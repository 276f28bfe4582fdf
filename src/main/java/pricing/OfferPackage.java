/*
 * Public mutable fields with read-only accessors. hasCgau returns the cgau flag, which is false
 * until set.
 */
package pricing;

/**
 * An offer priced for the subscriber, promo code applied: the amount to pay, and whether its
 * terms of use (CGAU) are to be accepted.
 */
public class OfferPackage {
    public String id;
    public double amount;
    public boolean cgau;

    public String id() {
        return id;
    }

    public double amount() {
        return amount;
    }

    public boolean hasCgau() {
        return cgau;
    }
}
