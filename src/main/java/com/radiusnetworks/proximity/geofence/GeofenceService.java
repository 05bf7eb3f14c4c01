package com.radiusnetworks.proximity.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Application-based geofence message processing. The geofence service class handles geofence events
 * triggered by the Android geofence framework. These events are either internal information
 * (such as an error message occurred) or enter/exit events for geofences that have been set up
 * through the {@link GeofenceManager}.
 */
public class GeofenceService extends IntentService {
    private static final String TAG = "GeofenceService";

    public GeofenceService() {
        super("GeofenceService");
    }

    @WorkerThread
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null transition means the intent carried no geofence data, so nothing is logged or
        // broadcast.
        final GeofenceTransition geofenceTransition =
                GeofenceServiceManager.getGeofenceTransition(intent);
        if (geofenceTransition == null) {
            return;
        }
        GeofenceServiceManager.logd(
                TAG,
                "onHandleIntent. geofence: " + GeofenceMessage.notificationTitleFor(
                        this,
                        geofenceTransition
                )
        );
        // The order matters. Errors are broadcast here with a status extra, and sendBroadcast then
        // skips error transitions, so each intent produces exactly one broadcast.
        processErrors(geofenceTransition);
        sendBroadcast(geofenceTransition);
    }

    /**
     * Generates a broadcast intent based on the supplied geofence transition.
     *
     * @param geofenceTransition
     *            Parameters for the broadcast intent.
     *
     * @return the broadcast intent that can be sent via the local broadcast manager
     * or global intents.
     */
    private Intent generateBroadcast(final GeofenceTransition geofenceTransition) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.addCategory("com.radiusnetworks.proximity.geofence.GEOFENCE_SERVICE")
                .setAction(GeofenceUtils.actionNameFor(geofenceTransition))
                .putStringArrayListExtra(
                        "com.radiusnetworks.proximity.geofence.GEOFENCE_IDS",
                        new ArrayList<>(geofenceTransition.getIds())
                );
        return broadcastIntent;
    }

    private void sendBroadcast(final GeofenceTransition geofenceTransition) {
        // Unknown transition types are dropped without any broadcast or log.
        if (geofenceTransition.isError() || geofenceTransition.unknownType()) {
            return;
        }
        broadcastManager()
                .sendBroadcast(generateBroadcast(geofenceTransition));
    }

    private LocalBroadcastManager broadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    private void processErrors(
            final GeofenceTransition geofenceTransition
    ) {
        if (!geofenceTransition.isError()) {
            return;
        }
        Log.e(
                TAG,
                "Geofence error: " + GeofenceMessage.errorDetailsFor(this, geofenceTransition)
        );
        final Intent broadcastIntent = generateBroadcast(geofenceTransition);
        // GeofenceManager reads this extra to classify the error. If it is missing, it falls back
        // to Integer.MIN_VALUE.
        broadcastIntent.putExtra("com.radiusnetworks.proximity.geofence.GEOFENCE_STATUS", geofenceTransition.getErrorCode());
        broadcastManager().sendBroadcast(broadcastIntent);
    }
}
