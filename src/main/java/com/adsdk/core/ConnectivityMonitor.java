/*
 * Wraps a ConnectivityManager network callback for networks that have internet capability.
 * startMonitoring registers one callback whose onAvailable and onLost both post the device's
 * current state to the listener on the main looper, and stopMonitoring unregisters it. At most one
 * callback is live at a time, because starting again first stops the previous one.
 */
package com.adsdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells its listener, on the main thread, whether the device is online each time a network comes
 * or goes.
 */
public class ConnectivityMonitor {

    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;

    public ConnectivityMonitor(Context context) {
        // Keeping the application context means the monitor does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void startMonitoring(Listener listener) {
        // Unregistering first stops a second start from leaving the earlier callback registered
        // and reporting twice.
        stopMonitoring();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                report(listener);
            }

            @Override
            public void onLost(Network network) {
                report(listener);
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    public void stopMonitoring() {
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            // Clearing the field makes a repeated stop do nothing instead of unregistering the
            // same callback twice.
            networkCallback = null;
        }
    }

    /**
     * One network may go while another stays, so the state reported is the device's, read when the
     * change arrives.
     */
    private void report(Listener listener) {
        mainHandler.post(() -> listener.onNetworkStateChanged(SystemInfoUtils.isNetworkConnected(context)));
    }

    public interface Listener {
        void onNetworkStateChanged(boolean isConnected);
    }
}
