package com.radiusnetworks.proximity.geofence;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Debug log of the geofence manager, used when debugging is on.
 */
class DebugLogger {
    /** Whether debug messages are logged, so callers can skip building costly ones. */
    boolean logd() {
        return true;
    }

    void logd(@NonNull String tag, @NonNull String msg) {
        Log.d(tag, msg);
    }
}
