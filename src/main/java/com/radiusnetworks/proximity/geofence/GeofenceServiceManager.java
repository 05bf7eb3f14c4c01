package com.radiusnetworks.proximity.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.radiusnetworks.proximity.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the {@link GeofenceManager} with the Google Play adapter that fits the device, and reads
 * the geofencing events that Google Play services send to {@link GeofenceService}.
 */
public final class GeofenceServiceManager {
    private static volatile boolean debug = false;

    private GeofenceServiceManager() {
    }

    /**
     * The geofence manager, with a Google Play adapter whose transitions go to
     * {@link GeofenceService}: the current API, or the old one when the current is not supported
     * and the configuration allows it.
     *
     * @throws GooglePlayServicesException when Google Play services cannot serve geofences
     */
    @NonNull
    public static GeofenceManager getGeofenceManager(@NonNull Context context,
                                                     boolean allowUnsupportedGooglePlay)
            throws GooglePlayServicesException {
        final Context appContext = context.getApplicationContext();
        // Google Play services fill in the event extras, so the intent must stay mutable.
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT
            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        final PendingIntent intent = PendingIntent.getService(
            appContext, 0, new Intent(appContext, GeofenceService.class), flags);

        GooglePlayAdapter adapter;
        try {
            adapter = new com.radiusnetworks.proximity.geofence.v8.GooglePlayAdapter(appContext, intent);
        } catch (GooglePlayServicesException e) {
            if (!allowUnsupportedGooglePlay) {
                throw e;
            }
            adapter = new com.radiusnetworks.proximity.geofence.v5.GooglePlayAdapter(appContext, intent);
        }
        return GeofenceManager.getInstanceForApplication(appContext, adapter)
            .useAnalyticsLogger(Analytics.getInstanceForApplication(appContext).getAnalyticsLogger())
            .useDebugLogger(debug ? new DebugLogger() : new NullDebugLogger());
    }

    /** Turns on the debug log of the geofence classes. */
    public static void debugOn() {
        debug = true;
    }

    /**
     * The transition a geofencing intent reports, or null when it holds no geofencing event.
     */
    @Nullable
    static GeofenceTransition getGeofenceTransition(@Nullable Intent intent) {
        final GeofencingEvent event = intent == null ? null : GeofencingEvent.fromIntent(intent);
        if (event == null) {
            return null;
        }
        if (event.hasError()) {
            return new GeofenceTransition(-1, new ArrayList<String>(), true, event.getErrorCode());
        }
        final List<Geofence> geofences = event.getTriggeringGeofences();
        if (event.getGeofenceTransition() == -1 || geofences == null) {
            return null;
        }
        final List<String> ids = new ArrayList<>();
        for (Geofence geofence : geofences) {
            ids.add(geofence.getRequestId());
        }
        return new GeofenceTransition(event.getGeofenceTransition(), ids, false, 0);
    }

    static void logd(@NonNull String tag, @NonNull String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
