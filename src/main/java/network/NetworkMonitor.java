/*
 * start() registers a default-network callback and checks the global ADB setting right away as
 * well as on each available network; stop() unregisters only when start() had set a listener.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.provider.Settings;

/**
 * Watches the default network. Playback is not allowed while the Android debugging bridge is
 * enabled: the bridge is checked when monitoring starts and whenever a network becomes
 * available, and the listener is told once.
 */
public class NetworkMonitor {

    public interface Listener {
        void reportAdbError();
    }

    private final Context context;
    private final ConnectivityManager connectivityManager;
    private Listener listener;
    /**
     * Never reset, so one monitor reports at most once over its life, even across stop() and
     * start().
     */
    private boolean reported;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // May arrive on a different thread from start(), which is why checkDebugBridge is
            // synchronized.
            checkDebugBridge();
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context;
        connectivityManager = context.getSystemService(ConnectivityManager.class);
    }

    public void start(Listener listener) {
        this.listener = listener;
        connectivityManager.registerDefaultNetworkCallback(callback);
        checkDebugBridge();
    }

    public void stop() {
        if (listener == null) return;
        listener = null;
        connectivityManager.unregisterNetworkCallback(callback);
    }

    private synchronized void checkDebugBridge() {
        // The listener is read once into a local, so a concurrent stop() that clears it cannot
        // lead to a call on null during the check.
        Listener l = listener;
        if (l != null && !reported
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0) {
            reported = true;
            l.reportAdbError();
        }
    }
}
