package com.radiusnetworks.proximity.analytics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.radiusnetworks.proximity.KitConfig;
import com.radiusnetworks.proximity.analytics.gen.Event;
import com.radiusnetworks.proximity.analytics.gen.GeoRegionSession;
import com.radiusnetworks.proximity.analytics.gen.RegionSession;
import com.radiusnetworks.proximity.api.AnalyticsAPI;
import com.radiusnetworks.proximity.beacon.BeaconManager;
import com.radiusnetworks.proximity.licensing.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the exited sessions and the events not yet uploaded to the analytics URL of the kit's
 * configuration, one upload at a time off the main thread, and marks them uploaded once the
 * server took them.
 * <p>Body: {"region_sessions": [...], "geofence_sessions": [...], "events": [...]}.</p>
 */
class AnalyticsUploader {
    private static final String TAG = "AnalyticsUploader";
    @NonNull
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @NonNull
    private final Context appContext;
    @NonNull
    private final Analytics analytics;

    AnalyticsUploader(@NonNull Context appContext, @NonNull Analytics analytics) {
        this.appContext = appContext;
        this.analytics = analytics;
    }

    void handlePostAnalytics() {
        // Sessions and events are stamped and written on the thread that asks for the upload
        // (AltBeacon's, the geofence receiver's and the sync's callbacks run on the main thread).
        // A cutoff taken once the clock has moved past this millisecond therefore includes every
        // record written before this call, and no record written after it: the set sent and the set
        // marked uploaded are the same.
        final long now = System.currentTimeMillis();
        long after;
        do {
            after = System.currentTimeMillis();
        } while (after <= now);
        final long cutoff = after;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(cutoff);
            }
        });
    }

    private void post(long cutoff) {
        // The running kit's configuration, with the analytics URL the kit supplied, is the one the
        // licence manager was last configured with.
        @SuppressWarnings("deprecation")
        final Configuration configuration =
            BeaconManager.getInstanceForApplication(appContext).getLicenseManager().getConfiguration();
        final KitConfig config = configuration == null ? null : configuration.getKitConfig();
        if (config == null || config.getAnalyticsURL() == null) {
            Analytics.logd(TAG, "No analytics URL known: nothing uploaded");
            return;
        }

        try {
            final JSONArray regions = new JSONArray();
            for (RegionSession session : analytics.getRegionSessionsToBeUploaded(cutoff)) {
                regions.put(session.toJSON());
            }
            final JSONArray geofences = new JSONArray();
            for (GeoRegionSession session : analytics.getGeoRegionsToBeUploaded(cutoff)) {
                geofences.put(session.toJSON());
            }
            final JSONArray events = new JSONArray();
            for (Event event : analytics.getEventsToBeUploaded(cutoff)) {
                events.put(event.toJSON());
            }
            if (regions.length() == 0 && geofences.length() == 0 && events.length() == 0) {
                return;
            }

            final JSONObject body = new JSONObject();
            body.put("region_sessions", regions);
            body.put("geofence_sessions", geofences);
            body.put("events", events);
            AnalyticsAPI.postDataJSON(body, config.getAnalyticsURL(), config.getApiToken());

            analytics.markSessionsAndEventsUploaded(cutoff);
            analytics.pruneOldData();
        } catch (Exception e) {
            Log.w(TAG, "Analytics upload failed; the data is kept for the next upload", e);
        }
    }
}
