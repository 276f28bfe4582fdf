/* Stand-in for Merlin's Disconnectable: told when the device loses its connection. */
package com.novoda.merlin;

public interface Disconnectable {
    void onDisconnect();
}
