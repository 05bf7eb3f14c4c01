/*
 * Stand-in for the Google Play services location host (see LocationListener): the geofencing
 * host. It keeps the geofences added, watches Android's LocationManager (all enabled providers,
 * main looper) while it has any, and on each location works out which geofences the device is in
 * (distance to the centre <= radius). A geofence's first known state reports the request's
 * initial triggers; after that a change reports enter or exit, among the geofence's transition
 * types. Each report sends the geofence's PendingIntent with the extras GeofencingEvent reads.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {

    private static final class Watched {
        final Geofence.CircularRegion geofence;
        final PendingIntent intent;
        final int initialTrigger;
        Boolean inside;

        Watched(Geofence.CircularRegion geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
        }
    }

    private final Map<String, Watched> mWatched = new LinkedHashMap<>();
    private Context mContext;
    private final android.location.LocationListener mListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            evaluate(location);
        }
    };

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent intent) {
        return add(client, request.getGeofences(), request.getInitialTrigger(), intent);
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
                                              PendingIntent intent) {
        return add(client, geofences, GeofencingRequest.INITIAL_TRIGGER_ENTER, intent);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        checkConnected(client);
        synchronized (mWatched) {
            for (String id : requestIds) {
                mWatched.remove(id);
            }
            if (mWatched.isEmpty() && mContext != null) {
                FusedLocationProviderApi.locationManager(mContext).removeUpdates(mListener);
            }
        }
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    /**
     * Always answers SUCCESS, unlike Play services, which caps an app at 100 geofences
     * (GEOFENCE_TOO_MANY_GEOFENCES) and answers GEOFENCE_NOT_AVAILABLE when location is
     * unavailable.
     */
    private PendingResult<Status> add(GoogleApiClient client, List<Geofence> geofences, int initialTrigger,
                                      PendingIntent intent) {
        checkConnected(client);
        synchronized (mWatched) {
            boolean wasWatching = !mWatched.isEmpty();
            mContext = client.getContext().getApplicationContext();
            for (Geofence geofence : geofences) {
                mWatched.put(geofence.getRequestId(),
                        new Watched((Geofence.CircularRegion) geofence, intent, initialTrigger));
            }
            if (!wasWatching) {
                LocationManager manager = FusedLocationProviderApi.locationManager(mContext);
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, mListener, Looper.getMainLooper());
                }
            }
        }
        Location last = FusedLocationProviderApi.lastKnownLocation(client.getContext());
        if (last != null) {
            evaluate(last);
        }
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private void evaluate(Location location) {
        // one intent per pending intent and transition, listing the geofences it reports
        Map<PendingIntent, Map<Integer, ArrayList<String>>> reports = new LinkedHashMap<>();
        synchronized (mWatched) {
            for (Watched watched : mWatched.values()) {
                Location centre = new Location("geofence");
                centre.setLatitude(watched.geofence.latitude);
                centre.setLongitude(watched.geofence.longitude);
                boolean inside = location.distanceTo(centre) <= watched.geofence.radius;
                int wanted;
                if (watched.inside == null) {
                    wanted = watched.initialTrigger;
                } else if (watched.inside != inside) {
                    wanted = watched.geofence.transitionTypes;
                } else {
                    continue;
                }
                watched.inside = inside;
                // Only enter and exit are ever reported. Play services sends a dwell transition
                // after the loitering delay, but here a DWELL bit in the initial trigger or in the
                // transition types never fires. That includes the builder's default of ENTER |
                // DWELL.
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((wanted & transition) == 0) {
                    continue;
                }
                if (!reports.containsKey(watched.intent)) {
                    reports.put(watched.intent, new LinkedHashMap<Integer, ArrayList<String>>());
                }
                Map<Integer, ArrayList<String>> byTransition = reports.get(watched.intent);
                if (!byTransition.containsKey(transition)) {
                    byTransition.put(transition, new ArrayList<String>());
                }
                byTransition.get(transition).add(watched.geofence.requestId);
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> report : reports.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> transition : report.getValue().entrySet()) {
                Intent fillIn = new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition.getKey())
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, transition.getValue());
                try {
                    report.getKey().send(mContext, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    // a cancelled intent has no one left to tell
                }
            }
        }
    }
}
