/*
 * Keeps the platform's geofence registrations in step with a canonical list of ProximityKit
 * geofences, and turns geofence intents into notifier, analytics and local broadcast callbacks.
 * start() registers the receivers; stop() unregisters them and empties the canonical map;
 * resetGeofences() swaps in a new canonical map, but only while started. Each change queues a sync
 * or clear task on one shared single-thread executor. That task diffs canonGeofences against
 * monitoredGeofences and asks the GooglePlayAdapter to remove and add. The receiver also handles
 * location-mode changes, queuing a fresh sync whenever location is not off.
 */
package com.radiusnetworks.proximity.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.radiusnetworks.proximity.ProximityKitGeofenceNotifier;
import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;
import com.radiusnetworks.proximity.ProximityRegion;
import com.radiusnetworks.proximity.RegionEvent;
import com.radiusnetworks.proximity.analytics.AnalyticsGeofenceLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.radiusnetworks.proximity.geofence.StringResources.geofence_action_stop_successful;
import static com.radiusnetworks.proximity.geofence.StringResources.geofence_event_received;
import static com.radiusnetworks.proximity.geofence.StringResources.geofences_action_add_fail;
import static com.radiusnetworks.proximity.geofence.StringResources.geofences_action_add_success;
import static com.radiusnetworks.proximity.geofence.StringResources.geofences_action_remove_fail;
import static com.radiusnetworks.proximity.geofence.StringResources.geofences_action_remove_success;
import static com.radiusnetworks.proximity.geofence.StringResources.geofences_action_stop;
import static com.radiusnetworks.proximity.geofence.StringResources.start_geofence_manager;
import static com.radiusnetworks.proximity.geofence.StringResources.stop_geofence_manager;

/**
 * An abstraction around the GooglePlayServices framework
 * that simplifies interaction with the Geofence API.
 */
public class GeofenceManager {
    @NonNull private static final String TAG = "GeofenceManager";
    /**
     * Formats identity hash in hex, request id, latitude, longitude and radius, e.g.
     * "{Geofence@1a2b:store (40.500000, -73.900000, 100.000000)}".
     */
    @NonNull private static final String SHORT_GEOFENCE_FORMAT = "{Geofence@%1$x:%2$s (%3$f, %4$f, %5$f)}";
    /**
     * Chosen once in the static block: the LocationManager constant only exists from KitKat on, so
     * older releases use the same action string written out.
     */
    @NonNull private static String MODE_CHANGED_ACTION;
    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MODE_CHANGED_ACTION = "android.location.MODE_CHANGED";
        } else {
            MODE_CHANGED_ACTION = LocationManager.MODE_CHANGED_ACTION;
        }
    }

    @NonNull private final Context appContext;
    @NonNull private final GooglePlayAdapter playAdapter;
    /**
     * Fixed at construction: false when LocalBroadcastManager could not be loaded, which silences
     * the enter and exit broadcasts.
     */
    private final boolean sendLocalNotifications;

    /**
     * Replaced as a whole (an unmodifiable map in resetGeofences, an empty map in stop), never
     * edited in place, so a task that grabs the reference sees one consistent list.
     */
    @GuardedBy("this") @NonNull private Map<String, ProximityKitGeofenceRegion> canonGeofences =
            Collections.emptyMap();
    /**
     * What this class believes is currently registered with the adapter; written by executor tasks
     * and cleared by the GEOFENCE_NOT_AVAILABLE error, hence the concurrent map.
     */
    @NonNull private final Map<String, ProximityKitGeofenceRegion> monitoredGeofences =
            new ConcurrentHashMap<>();
    /**
     * Volatile so the double-checked locking in getInstanceForApplication publishes a fully
     * constructed object.
     */
    private @Nullable volatile static GeofenceManager instance = null;
    private static final @NonNull Object lock = new Object();
    /**
     * One worker thread shared by all instances runs sync and clear tasks one at a time in the
     * order they were queued, so a clear queued by stop always follows earlier syncs.
     */
    private static final @NonNull ExecutorService executor = Executors.newSingleThreadExecutor();
    @NonNull private final IntentFilter broadcastFilter = buildBroadcastFilter();
    /**
     * Built once so the same receiver object that start() registers is the one stop() unregisters.
     */
    @NonNull private final BroadcastReceiver broadcastReceiver = buildBroadcastReceiver();
    @Nullable private ProximityKitGeofenceNotifier geofenceNotifier;
    @Nullable private AnalyticsGeofenceLogger analyticsLogger;
    @GuardedBy("this") private volatile boolean isStarted = false;
    /**
     * Never null: a do-nothing logger stands in until useDebugLogger supplies another.
     */
    @NonNull private DebugLogger logger = new NullDebugLogger();

    /**
     * Creates a new instance of {link GeofenceManager}.
     * @param appContext application context for use with the {@link GooglePlayAdapter} framework.
     * @throws GooglePlayServicesException if the app environment is not configured to use the
     * Google Play Services framework.
     */
    private GeofenceManager(
            @NonNull final Context appContext,
            @NonNull final GooglePlayAdapter playAdapter
    ) throws GooglePlayServicesException {
        this.appContext = appContext;
        this.playAdapter = playAdapter;
        // LocalBroadcastManager comes from a separate support library; a NoClassDefFoundError here
        // means it is absent and local notifications are switched off instead of failing
        // construction.
        LocalBroadcastManager localBroadcastManager = null;
        try {
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        } catch (NoClassDefFoundError e) {
            Log.w(TAG, "Android compat lib not available local notifications will be disabled");
        }
        sendLocalNotifications = localBroadcastManager != null;
    }

    @NonNull
    private static String shortString(@NonNull final ProximityKitGeofenceRegion region) {
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(
                Locale.US,
                SHORT_GEOFENCE_FORMAT,
                System.identityHashCode(region),
                region.getRequestId(),
                region.getLatitude(),
                region.getLongitude(),
                region.getRadius()
        );
    }

    @NonNull
    private static String shortString(@NonNull final Collection<ProximityKitGeofenceRegion> regions) {
        // An empty collection gives "[]"; otherwise each entry is followed by ", " and the last
        // two characters are trimmed, so two regions A and B give "[A, B]".
        if (regions.isEmpty()) {
            return "[]";
        }
        final StringBuilder sb = new StringBuilder("[");
        for (final ProximityKitGeofenceRegion region : regions) {
            sb.append(shortString(region)).append(", ");
        }
        sb.setLength(sb.length() - 2); // kill last ", "
        return sb.append(']').toString();
    }

    /**
     * Retrieves a singleton instance of {@link GeofenceManager}.
     *
     * @param appContext application context used for triggering import non-Geofence ProximityKit
     * functions.
     * @return {link GeofenceManager}
     * @throws GooglePlayServicesException if the application has not been properly configured to use
     * Google Play Services.
     */
    @AnyThread
    @NonNull static GeofenceManager getInstanceForApplication(
            @NonNull final Context appContext,
            @NonNull final GooglePlayAdapter playAdapter
    ) throws GooglePlayServicesException {
        // Reads the volatile field once on the fast path; after the first call the context and
        // adapter arguments are ignored.
        GeofenceManager localRef = instance;
        if (localRef == null) {
            synchronized (lock) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new GeofenceManager(appContext, playAdapter);
                }
            }
        }
        return localRef;
    }

    /**
     * A method that permits the start of Geofence monitoring
     * during ProximityKit initialization.
     *
     * If no geofences are known (via a call to
     * {@link #resetGeofences(java.util.List)}) upon running
     * this method, then no monitoring will take place.
     */
    @AnyThread public synchronized void start() {
        // Repeated calls are no-ops, so the receivers are never registered twice.
        if (isStarted) return;
        isStarted = true;
        registerBroadcastReceiver();
        logger.logd(TAG, start_geofence_manager());
    }

    /**
     * Stops all Geofence monitoring and clears all known geofences.
     *
     * If you wish to add geofences after a call to stop(), then
     * you will first have to call {@link #start()}.
     */
    @AnyThread public synchronized void stop() {
        // Does nothing unless started, which keeps unregisterBroadcastReceiver from running on
        // receivers that were never registered.
        if (!isStarted) {
            return;
        }
        isStarted = false;
        logger.logd(TAG, stop_geofence_manager());
        // Emptied before the clear task is queued; any sync task still queued then sees isStarted
        // false and exits.
        canonGeofences = Collections.emptyMap();
        logger.logd(TAG, geofences_action_stop());
        unregisterBroadcastReceiver();
        logger.logd(TAG, geofence_action_stop_successful());
        // remove all monitored geofences
        executor.execute(getClearGeofencesAction());
    }

    /**
     * Method that consumes a list of internal geofence ids and
     * translates that list into representative ProximityKitGeojson geofences
     * and returns that list.
     * @param geofenceIds list of geofences ids
     * @return geofences matching the collection of geofence ids that was passed in.
     */
    @NonNull private List<ProximityKitGeofenceRegion> getGeofences(
            @Nullable final List<String> geofenceIds
    ) {
        // Ids with no canonical entry are skipped, a null list gives an empty result, and a
        // repeated id yields the same geofence twice.
        final List<ProximityKitGeofenceRegion> entered = new ArrayList<>();
        if (geofenceIds != null) {
            for (String requestId : geofenceIds) {
                final ProximityKitGeofenceRegion geofence = canonGeofences.get(requestId);
                if (geofence != null) {
                    entered.add(geofence);
                }
            }
        }
        return entered;
    }

    /**
     * Resets the list of geofences to monitor. Any currently
     * known geofences will be unregistered as part of the
     * synchronization.
     * @param geofences list of geofences to monitor
     */
    @AnyThread
    public synchronized void resetGeofences(@NonNull final List<ProximityKitGeofenceRegion> geofences) {
        // Calls made before start() or after stop() are dropped, so callers must start the manager
        // first.
        if (!isStarted) {
           return;
        }
        // The new map is built before the sync is queued; the task reads whichever map is current
        // when it runs, so several quick resets collapse to the latest list.
        canonGeofences = Collections.unmodifiableMap(createGeofenceIdMapFrom(geofences));
        executor.execute(getSyncGeofencesAction());
    }

    /**
     * Sets the notifier of geofence events.
     * @param notifier geofence enter/exit notifier
     */
    @AnyThread
    public void setNotifier(@NonNull final ProximityKitGeofenceNotifier notifier) {
        // Not synchronized; the receiver copies this field once per broadcast, so a change
        // mid-broadcast takes effect on the next one.
        this.geofenceNotifier = notifier;
    }

    @AnyThread
    @NonNull
    GeofenceManager useAnalyticsLogger(@NonNull AnalyticsGeofenceLogger analyticsLogger) {
        this.analyticsLogger = analyticsLogger;
        return this;
    }

    @AnyThread
    @NonNull
    GeofenceManager useDebugLogger(@NonNull DebugLogger logger) {
        this.logger = logger;
        return this;
    }

    /**
     * Consumes a list of geofences to monitor and creates a mapping from their
     * identification string onto the geofence itself.
     * @param geofences list of geofences to monitor
     * @return a map from geofences id strings onto the geofence itself.
     */
    @NonNull
    private Map<String, ProximityKitGeofenceRegion> createGeofenceIdMapFrom(
            @NonNull final List<ProximityKitGeofenceRegion> geofences
    ) {
        // If two geofences share a request id, the later one in the list wins.
        final Map<String, ProximityKitGeofenceRegion> geofenceMap = new HashMap<>();
        for (ProximityKitGeofenceRegion geofence : geofences) {
            final String requestId = geofence.getRequestId();
            geofenceMap.put(requestId, geofence);
        }
        return geofenceMap;
    }

    /**
     * Registers the broadcast receiver as long as the Geofence
     * monitoring is active.
     */
    private void registerBroadcastReceiver() {
        // Geofence events arrive through the local broadcast manager, while location-mode changes
        // are system broadcasts and need the context-level registration, so both use the same
        // receiver.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(
                broadcastReceiver,
                broadcastFilter
        );
        appContext.registerReceiver(broadcastReceiver, new IntentFilter(MODE_CHANGED_ACTION));
    }

    /**
     * Undoes both registrations from registerBroadcastReceiver, so the two methods must stay
     * paired.
     */
    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(broadcastReceiver);
        appContext.unregisterReceiver(broadcastReceiver);
    }

    @NonNull
    private Runnable getClearGeofencesAction() {
        return new Runnable() {
            @WorkerThread @Override public void run() {
                // Skips the adapter call when nothing is registered.
                if (monitoredGeofences.isEmpty()) {
                    return;
                }
                // Works on a snapshot so the collection handed to the adapter cannot change while
                // the call runs.
                final Map<String, ProximityKitGeofenceRegion> deletionCopy =
                        new HashMap<>(monitoredGeofences);
                final AdapterStatus status = playAdapter.removeGeofences(deletionCopy.values());
                if (status.isSuccess()) {
                    if (logger.logd()) {
                        logger.logd(TAG, geofences_action_remove_success(shortString(deletionCopy.values())));
                    }
                    // Cleared only on success; after a failure the entries stay recorded as
                    // monitored, so a later sync still tries to remove them.
                    monitoredGeofences.clear();
                } else {
                    Log.e(TAG, geofences_action_remove_fail(playAdapter, status.getStatusCode(),
                            shortString(deletionCopy.values())));
                }
            }
        };
    }

    @NonNull
    private Runnable getSyncGeofencesAction() {
        return new Runnable() {
            @WorkerThread @Override public void run() {
                // A sync queued before stop() may run after it; this check keeps it from re-adding
                // geofences.
                if (!isStarted) {
                    return;
                }
                // atomically retrieve the latest geofence list
                final Map<String, ProximityKitGeofenceRegion> latestGeofences = canonGeofences;

                // create a local copy for purposes of removing geofences
                final Map<String, ProximityKitGeofenceRegion> deletionCopy =
                        new HashMap<>(monitoredGeofences);

                // determine which geofences need adding...
                final List<ProximityKitGeofenceRegion> additions = new ArrayList<>();
                // Each canonical id is taken out of the snapshot, so what is left in deletionCopy
                // is monitored but no longer canonical. Example: monitored {A, B}, canonical {A
                // unchanged, C} leaves deletionCopy {B} and additions [C]; if A's region had
                // changed, additions would be [A, C].
                for (ProximityKitGeofenceRegion latestGeofence : latestGeofences.values()) {
                    final String latestId = latestGeofence.getRequestId();
                    // ...by using only those geofences that are not already being monitored
                    final ProximityKitGeofenceRegion monitoredGeofence
                            = deletionCopy.remove(latestId);
                    if (!latestGeofence.regionEquals(monitoredGeofence)) {
                        additions.add(latestGeofence);
                    }
                }
                // attempt to remove geofences...
                final AdapterStatus removeStatus =
                        GeofenceManager.this.playAdapter.removeGeofences(deletionCopy.values());
                // ...so that we can locally update our geofence list
                if (removeStatus.isSuccess()) {
                    if (logger.logd()) {
                        logger.logd(TAG, geofences_action_remove_success(shortString(deletionCopy.values())));
                    }
                    for (String deletionId : deletionCopy.keySet()) {
                        monitoredGeofences.remove(deletionId);
                    }
                } else {
                    Log.e(TAG, geofences_action_remove_fail(playAdapter, removeStatus.getStatusCode(),
                            shortString(deletionCopy.values())));
                }
                // now update our geofence monitoring list
                final AdapterStatus additionStatus =
                        GeofenceManager.this.playAdapter
                                .addGeofences(appContext, additions);
                if (additionStatus.isSuccess()) {
                    if (logger.logd()) {
                        logger.logd(TAG, geofences_action_add_success(shortString(additions)));
                    }
                    // On success every canonical entry is recorded, overwriting same-id entries,
                    // so unchanged ones that were never re-added are refreshed as well.
                    monitoredGeofences.putAll(latestGeofences);
                } else {
                    Log.e(TAG, geofences_action_add_fail(playAdapter, additionStatus.getStatusCode(),
                            shortString(additions)));
                }
            }
        };
    }

    /**
     * Builds a receiver used to listen to intents broadcast via the geofence
     * service.
     *
     * @return broadcast receiver that can be registered to receive geofence
     * enter and exit events.
     */
    @NonNull
    private BroadcastReceiver buildBroadcastReceiver() {
        // Runs on the main thread for both the local geofence broadcasts and the system
        // location-mode broadcast.
        return new BroadcastReceiver() {
            @MainThread @Override public void onReceive(final Context appContext, final Intent intent) {
                logger.logd(TAG, geofence_event_received(intent));
                if (intent == null) {
                    return;
                }
                final String action = intent.getAction();
                if (action == null) {
                    Log.e(TAG, "No action set for geofence intent: " + intent);
                    return;
                }
                // Read once so the null check and the callbacks below see the same notifier.
                final ProximityKitGeofenceNotifier notifier = geofenceNotifier;
                switch (action) {
                    // For each geofence the order is analytics, local broadcast, enter callback,
                    // then an INSIDE state callback.
                    case "com.radiusnetworks.proximity.geofence.GEOFENCE_ENTER":
                        if (notifier == null) {
                            Log.w(TAG, "No PK geofence monitor notifier set. Ignoring monitoring callback");
                            return;
                        }
                        logger.logd(TAG, "Calling notifier: " + notifier);
                        for (final ProximityKitGeofenceRegion geofence :
                                getGeofences(intent.getStringArrayListExtra("com.radiusnetworks.proximity.geofence.GEOFENCE_IDS"))) {
                            if (analyticsLogger != null) {
                                analyticsLogger.didEnterGeofence(geofence);
                            }
                            sendEnterBroadcast(geofence);
                            notifier.didEnterGeofence(geofence);
                            // Callbacks go out once per geofence id contained in the intent.
                            notifier.didDetermineStateForGeofence(RegionEvent.INSIDE, geofence);
                        }
                        break;
                    // Mirrors the enter case with exit callbacks and an OUTSIDE state.
                    case "com.radiusnetworks.proximity.geofence.GEOFENCE_EXIT":
                        if (notifier == null) {
                            Log.w(TAG, "No PK geofence monitor notifier set. Ignoring monitoring callback");
                            return;
                        }
                        logger.logd(TAG, "Calling notifier: " + notifier);
                        for (final ProximityKitGeofenceRegion geofence :
                                getGeofences(intent.getStringArrayListExtra("com.radiusnetworks.proximity.geofence.GEOFENCE_IDS"))) {
                            if (analyticsLogger != null) {
                                analyticsLogger.didExitGeofence(geofence);
                            }
                            sendExitBroadcast(geofence);
                            notifier.didExitGeofence(geofence);
                            notifier.didDetermineStateForGeofence(RegionEvent.OUTSIDE, geofence);
                        }
                        break;
                    case "com.radiusnetworks.proximity.geofence.GEOFENCE_ERROR":
                        // Integer.MIN_VALUE is used when the intent carries no status, and it is
                        // passed to the adapter's getErrorType like any other code.
                        final int statusCode = intent.getIntExtra(
                                "com.radiusnetworks.proximity.geofence.GEOFENCE_STATUS",
                                Integer.MIN_VALUE
                        );
                        final String errorType = playAdapter.getErrorType(statusCode);
                        switch (errorType) {
                            // Clearing monitoredGeofences makes the next sync treat every
                            // canonical geofence as an addition, so all are registered again.
                            case "GEOFENCE_NOT_AVAILABLE":
                                monitoredGeofences.clear();
                                // The clear above still happens when no notifier is set; only the
                                // UNKNOWN callbacks are skipped.
                                if (notifier == null) {
                                    return;
                                }
                                for (final ProximityKitGeofenceRegion geofence : canonGeofences.values()) {
                                    // UNKNOWN reports an undetermined state for every canonical
                                    // geofence, since monitoring has stopped.
                                    notifier.didDetermineStateForGeofence(RegionEvent.UNKNOWN, geofence);
                                }
                                logger.logd(TAG, "Location services connection lost: monitored geofences cleared.");
                                break;
                            case "GEOFENCE_TOO_MANY_GEOFENCES":
                                Log.e(TAG, "Too many geofences have been registered");
                                break;
                            case "GEOFENCE_TOO_MANY_PENDING_INTENTS":
                                Log.e(TAG, "Too many geofence pending intents have been used");
                                break;
                            default:
                                Log.e(TAG, "Unknown geofence error (code=" + statusCode + "): " + errorType);
                        }
                        break;
                    default:
                        // The SDK check is needed because processLocationServicesMode reads a
                        // KitKat-only setting; GEOFENCE_DWELL also ends up in this default branch
                        // and is logged as unknown.
                        if (MODE_CHANGED_ACTION.equals(action)
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // location services mode changed
                            try {
                                processLocationServicesMode(appContext);
                            } catch (Settings.SettingNotFoundException e) {
                                Log.w(TAG, "Unable to find location services setting", e);
                            }
                        } else {
                            Log.w(TAG, "Unknown geofence action: " + action);
                        }
                }
            }
        };
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void processLocationServicesMode(
            @NonNull final Context context
    ) throws Settings.SettingNotFoundException {
        // Throws SettingNotFoundException when the setting is missing; the receiver catches it and
        // logs a warning.
        final int locationMode =
                Settings.Secure.getInt(
                        context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
        // Every mode except off queues a sync, so switching between the other modes also re-syncs.
        if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
            // if location is available again immediately re-register the geofences
            executor.execute(getSyncGeofencesAction());
        }
        // The mode name is only worked out when debug logging is on; codes not listed here are
        // reported as "Unknown mode".
        if (logger.logd()) {
            String modeName = "Unknown mode";
            switch (locationMode) {
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    modeName = "LOCATION_MODE_HIGH_ACCURACY";
                    break;
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    modeName = "LOCATION_MODE_BATTERY_SAVING";
                    break;
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    modeName = "LOCATION_MODE_SENSORS_ONLY";
                    break;
                case Settings.Secure.LOCATION_MODE_OFF:
                    modeName = "LOCATION_MODE_OFF";
                    break;
                default:
                    break;
            }
            logger.logd(TAG, "Received location services mode change (mode=" + locationMode + "): " + modeName);
        }
    }

    @NonNull
    private IntentFilter buildBroadcastFilter() {
        final IntentFilter filter = new IntentFilter();
        // Every category on an incoming intent must appear in the filter, so the category
        // GeofenceService adds to its broadcasts matches here.
        filter.addCategory("com.radiusnetworks.proximity.geofence.GEOFENCE_SERVICE");
        filter.addAction("com.radiusnetworks.proximity.geofence.GEOFENCE_DWELL");
        filter.addAction("com.radiusnetworks.proximity.geofence.GEOFENCE_ENTER");
        filter.addAction("com.radiusnetworks.proximity.geofence.GEOFENCE_ERROR");
        filter.addAction("com.radiusnetworks.proximity.geofence.GEOFENCE_EXIT");
        return filter;
    }

    private void sendEnterBroadcast(@NonNull final ProximityRegion geofence) {
        // Skipped when LocalBroadcastManager was unavailable at construction.
        if (!sendLocalNotifications) {
            return;
        }
        sendLocalBroadcast(RegionEvent.newEnterIntent(geofence));
    }

    private void sendExitBroadcast(@NonNull final ProximityRegion geofence) {
        // Same guard as the enter case.
        if (!sendLocalNotifications) {
            return;
        }
        sendLocalBroadcast(RegionEvent.newExitIntent(geofence));
    }

    private void sendLocalBroadcast(@NonNull final Intent intent) {
        // these broadcasts always stay within our own application
        intent.setPackage(appContext.getPackageName());
        LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(intent);
    }
}
