/*
 * Stand-in for the DroidNet library (not served by any registry), written from this project's
 * callers: only the members they use. It watches the device's connection through
 * ConnectivityManager (a default-network callback and the CONNECTIVITY_ACTION broadcast), reports
 * the current state to each listener at the moment it is added, and reports every change after
 * that on the main thread.
 */
package com.droidnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class DroidNet {

    private static final String TAG = "DroidNet";

    private static DroidNet sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<DroidListener> mListeners = new ArrayList<>();
    private boolean mConnected;
    private BroadcastReceiver mReceiver;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private DroidNet(Context context) {
        mContext = context;
        mConnected = readConnectedState();
        startWatching();
    }

    /**
     * Starts watching the connection. Later calls with the same application return the same
     * instance; a call with another application (as in tests) starts watching that one instead and
     * keeps the listeners, telling them the state when it differs.
     */
    public static synchronized DroidNet init(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sInstance == null || sInstance.mContext != appContext) {
            DroidNet previous = sInstance;
            sInstance = new DroidNet(appContext);
            if (previous != null) {
                previous.stopWatching();
                sInstance.takeListenersFrom(previous);
            }
        }
        return sInstance;
    }

    /** @throws IllegalStateException when {@link #init(Context)} has not been called. */
    public static synchronized DroidNet getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("DroidNet.init(Context) must be called before DroidNet.getInstance()");
        }
        return sInstance;
    }

    /**
     * Adds the listener (once) and, before returning, calls it with the current connection state
     * on the calling thread.
     */
    public void addInternetConnectivityListener(DroidListener listener) {
        if (listener == null) {
            return;
        }
        // Read the state afresh, so a change not yet delivered reaches the earlier listeners too.
        refresh();
        boolean connected;
        synchronized (mListeners) {
            if (mListeners.contains(listener)) {
                return;
            }
            mListeners.add(listener);
            connected = mConnected;
        }
        listener.onInternetConnectivityChanged(connected);
    }

    public void removeInternetConnectivityChangeListener(DroidListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void removeAllInternetConnectivityChangeListeners() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    private void startWatching() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        // The broadcast only makes this read the state again, so it may come from anyone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }

        ConnectivityManager manager = connectivityManager();
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                setConnectedOnMainThread(true);
            }

            @Override
            public void onLost(Network network) {
                setConnectedOnMainThread(false);
            }
        };
        try {
            manager.registerDefaultNetworkCallback(callback);
            mNetworkCallback = callback;
        } catch (RuntimeException e) {
            // The broadcast above still reports changes.
            Log.w(TAG, "Could not register a default network callback", e);
        }
    }

    private void stopWatching() {
        try {
            mContext.unregisterReceiver(mReceiver);
            ConnectivityManager manager = connectivityManager();
            if (manager != null && mNetworkCallback != null) {
                manager.unregisterNetworkCallback(mNetworkCallback);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not stop watching the connection", e);
        }
    }

    private void takeListenersFrom(DroidNet previous) {
        List<DroidListener> listeners;
        synchronized (previous.mListeners) {
            listeners = new ArrayList<>(previous.mListeners);
            previous.mListeners.clear();
        }
        synchronized (mListeners) {
            mListeners.addAll(listeners);
        }
        if (previous.mConnected != mConnected) {
            for (DroidListener listener : listeners) {
                listener.onInternetConnectivityChanged(mConnected);
            }
        }
    }

    private void setConnectedOnMainThread(final boolean connected) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                setConnected(connected);
            }
        });
    }

    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private void refresh() {
        setConnected(readConnectedState());
    }

    private void setConnected(boolean connected) {
        List<DroidListener> listeners;
        synchronized (mListeners) {
            if (mConnected == connected) {
                return;
            }
            mConnected = connected;
            listeners = new ArrayList<>(mListeners);
        }
        for (DroidListener listener : listeners) {
            listener.onInternetConnectivityChanged(connected);
        }
    }

    private boolean readConnectedState() {
        ConnectivityManager manager = connectivityManager();
        if (manager == null) {
            return false;
        }
        try {
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state cannot be read; do not block the app.
            Log.w(TAG, "Cannot read the network state", e);
            return true;
        }
    }

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
