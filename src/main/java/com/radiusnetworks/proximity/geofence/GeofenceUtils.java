package com.radiusnetworks.proximity.geofence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.Geofence;

/**
 * The broadcast actions of geofence transitions, which GeofenceManager listens for.
 */
final class GeofenceUtils {
    private GeofenceUtils() {
    }

    /** The action for the transition, or null for an unknown type (which is never broadcast). */
    @Nullable
    static String actionNameFor(@NonNull GeofenceTransition transition) {
        if (transition.isError()) {
            return "com.radiusnetworks.proximity.geofence.GEOFENCE_ERROR";
        }
        switch (transition.getTransitionType()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "com.radiusnetworks.proximity.geofence.GEOFENCE_ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "com.radiusnetworks.proximity.geofence.GEOFENCE_EXIT";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "com.radiusnetworks.proximity.geofence.GEOFENCE_DWELL";
            default:
                return null;
        }
    }
}
