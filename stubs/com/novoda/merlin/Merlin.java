/*
 * Stand-in for the Merlin connectivity library (not served by the registries this project builds
 * from). While bound, it listens to Android's connectivity broadcasts and tells the registered
 * callbacks whether the device is connected; the first broadcast comes right after binding.
 */
package com.novoda.merlin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class Merlin {
    private final Context context;
    private final List<Connectable> connectables = new ArrayList<>();
    private final List<Disconnectable> disconnectables = new ArrayList<>();
    private BroadcastReceiver receiver;

    private Merlin(Context context) {
        this.context = context.getApplicationContext();
    }

    public void bind() {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyConnectivity();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unbind() {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    public void registerConnectable(Connectable connectable) {
        connectables.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        disconnectables.add(disconnectable);
    }

    @SuppressWarnings("deprecation")
    private void notifyConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            for (Connectable connectable : new ArrayList<>(connectables)) connectable.onConnect();
        } else {
            for (Disconnectable disconnectable : new ArrayList<>(disconnectables)) disconnectable.onDisconnect();
        }
    }

    public static class Builder {
        private boolean callbacks;

        /** Enables the connect and disconnect callbacks. */
        public Builder withAllCallbacks() {
            callbacks = true;
            return this;
        }

        /** There is no logging in this stand-in. */
        public Builder withLogging(boolean enabled) {
            return this;
        }

        public Merlin build(Context context) {
            if (!callbacks) throw new IllegalStateException("Merlin built without callbacks");
            return new Merlin(context);
        }
    }
}
