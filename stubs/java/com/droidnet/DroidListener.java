/*
 * Stand-in for the DroidNet library (not served by any registry), written from this project's
 * callers: only the members they use. The listener DroidNet calls with the connection state.
 */
package com.droidnet;

public interface DroidListener {

    /** Called once with the current state when the listener is added, then on every change. */
    void onInternetConnectivityChanged(boolean isConnected);
}
