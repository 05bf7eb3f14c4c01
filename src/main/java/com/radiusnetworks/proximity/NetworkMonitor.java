package com.radiusnetworks.proximity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

/**
 * Tells whether a network the configuration allows is connected.
 */
class NetworkMonitor {
    @NonNull
    private final Context appContext;
    @NonNull
    private final KitConfig config;

    NetworkMonitor(@NonNull Context appContext, @NonNull KitConfig config) {
        this.appContext = appContext;
        this.config = config;
    }

    /**
     * @return true when no network is connected, or when the only one is cellular and the
     * configuration does not allow cellular data
     */
    boolean isOffline() {
        final ConnectivityManager manager =
            (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return true;
        }
        return network.getType() == ConnectivityManager.TYPE_MOBILE && !config.isCellularDataAllowed();
    }
}
