/*
 * Turns a GeofenceTransition into short log text: a title naming the kind of crossing and the
 * request ids, or the error code, plus a detail line for errors.
 */
package com.radiusnetworks.proximity.geofence;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Log texts for geofence transitions.
 */
final class GeofenceMessage {
    private GeofenceMessage() {
    }

    @NonNull
    static String notificationTitleFor(@NonNull Context context, @NonNull GeofenceTransition transition) {
        // Checked first because an error transition carries type -1 and no ids, so it would
        // otherwise fall to the unknown branch.
        if (transition.isError()) {
            return "Geofence error " + transition.getErrorCode();
        }
        final String kind;
        switch (transition.getTransitionType()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                kind = "Entered";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                kind = "Exited";
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                kind = "Dwelling in";
                break;
            default:
                kind = "Unknown transition " + transition.getTransitionType() + " of";
        }
        // Example: an exit of ids a and b reads "Exited geofences [a, b]".
        return kind + " geofences " + transition.getIds();
    }

    @NonNull
    static String errorDetailsFor(@NonNull Context context, @NonNull GeofenceTransition transition) {
        // Gives the Play services status name, then the raw code in brackets.
        return GeofenceStatusCodes.getStatusCodeString(transition.getErrorCode())
            + " (code=" + transition.getErrorCode() + ")";
    }
}
