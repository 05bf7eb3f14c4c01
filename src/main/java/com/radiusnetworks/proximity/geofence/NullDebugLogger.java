package com.radiusnetworks.proximity.geofence;

import androidx.annotation.NonNull;

/**
 * Debug log of the geofence manager when debugging is off: logs nothing.
 */
class NullDebugLogger extends DebugLogger {
    @Override
    boolean logd() {
        return false;
    }

    @Override
    void logd(@NonNull String tag, @NonNull String msg) {
    }
}
