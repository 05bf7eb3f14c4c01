package com.radiusnetworks.proximity.geofence;

import android.content.Context;

import androidx.annotation.NonNull;

import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;

import java.util.Collection;

/**
 * Registers and removes geofences with one version of the Google Play services location API.
 */
public interface GooglePlayAdapter {
    @NonNull
    AdapterStatus addGeofences(@NonNull Context context,
                               @NonNull Collection<ProximityKitGeofenceRegion> regions);

    @NonNull
    AdapterStatus removeGeofences(@NonNull Collection<ProximityKitGeofenceRegion> regions);

    /** The name of a geofence status code, e.g. "GEOFENCE_NOT_AVAILABLE". */
    @NonNull
    String getErrorType(int errorCode);
}
