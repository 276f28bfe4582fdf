/* Stand-in for Merlin's Connectable (the Merlin library is not served): told when the device connects. */
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}
