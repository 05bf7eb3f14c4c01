package com.radiusnetworks.proximity.geofence;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * What a geofencing event reports: its transition type and the request ids of the geofences it
 * crossed, or its error code.
 */
class GeofenceTransition {
    private final int transitionType;
    @NonNull
    private final List<String> ids;
    private final boolean error;
    private final int errorCode;

    GeofenceTransition(int transitionType, @NonNull List<String> ids, boolean error, int errorCode) {
        this.transitionType = transitionType;
        this.ids = Collections.unmodifiableList(ids);
        this.error = error;
        this.errorCode = errorCode;
    }

    int getTransitionType() {
        return transitionType;
    }

    /** The request ids of the crossed geofences; empty for errors. */
    @NonNull
    Collection<String> getIds() {
        return ids;
    }

    boolean isError() {
        return error;
    }

    int getErrorCode() {
        return errorCode;
    }

    /** True for a transition that is neither enter, exit nor dwell. */
    boolean unknownType() {
        return transitionType != Geofence.GEOFENCE_TRANSITION_ENTER
            && transitionType != Geofence.GEOFENCE_TRANSITION_EXIT
            && transitionType != Geofence.GEOFENCE_TRANSITION_DWELL;
    }
}
