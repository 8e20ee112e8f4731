/*
 * One instance holds two lists of listeners with different callback types and one receiver. Each
 * connectivity broadcast checks availability once and sends the same value to both lists, plain
 * listeners first. Listeners can only be added, so they stay for the life of the process.
 */
package com.zenmelin.wolf.common.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenmelin.wolf.common.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the connectivity broadcasts and tells every registered listener whether a network is
 * available.
 */
public class NetworkMonitor {

    private static final NetworkMonitor instance = new NetworkMonitor();

    /**
     * Copy-on-write lists let the receiver iterate while listeners are added on other threads; a
     * listener added during a broadcast is first called on the next one.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    private final List<NetworkChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    private Context context;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    private NetworkMonitor() {
    }

    /**
     * Registers the connectivity receiver once; later calls do nothing.
     */
    public synchronized void init(Context context) {
        // A non-null context marks the receiver as registered, so it is registered at most once.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public void addListener(NetworkChangeListener listener) {
        changeListeners.add(listener);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // This reads the stored application context rather than the broadcast's ctx. That
            // context is set in init before the receiver is registered.
            boolean available = NetworkUtil.isNetworkAvailable(context);
            for (NetworkListener listener : listeners) {
                listener.onNetworkChanged(new NetworkListener.NetworkEvent(available));
            }
            for (NetworkChangeListener listener : changeListeners) {
                listener.onNetworkChanged(new NetworkChangeListener.NetworkState(available));
            }
        }
    };
}
