package com.radiusnetworks.proximity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.radiusnetworks.device.DeviceMonitor;
import com.radiusnetworks.proximity.analytics.Analytics;
import com.radiusnetworks.proximity.beacon.BeaconManager;
import com.radiusnetworks.proximity.geofence.GeofenceManager;
import com.radiusnetworks.proximity.geofence.GeofenceServiceManager;
import com.radiusnetworks.proximity.geofence.GooglePlayServicesException;
import com.radiusnetworks.proximity.licensing.Configuration;
import com.radiusnetworks.proximity.model.Kit;
import com.radiusnetworks.proximity.proximitykit.BeaconAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * To use the Proximity Kit API to get notification of changes in Bluetooth LE (iBeacon)
 * detections or Geofence transitions, you generally want to do four things:
 * <ol>
 *     <li>Create a ProximityKitManager</li>
 *     <li>Start it in your Android application with {@link ProximityKitManager#start()}</li>
 *     <li>Implement a notifier for Bluetooth LE detection or a notifier for Geofence transitions</li>
 *     <li>Register the notifier so they can be managed by ProximityKitManager</li>
 * </ol>
 * The ProximityKitManager should be instantiated in the onCreate method of your
 * Application instance.
 */
@SuppressWarnings({"WeakerAccess", "DeprecatedIsStillUsed"})
public class ProximityKitManager {
    // Base for the default exponential wait; the retry path passes base 2 instead.
    private static final int DEFAULT_EXP_BASE = 3;
    @NonNull
    private static final String PROPERTIES_FILE_NAME = "ProximityKit.properties";
    private static final long ONE_HOUR_IN_MS = 60 * 60 * 1000L;
    // Sentinel meaning no sync yet; adding maxWaitInterval to it stays far negative, so
    // outOfSync() reports true until the first success.
    private static final long NOT_SYNCED = Long.MIN_VALUE;
    @NonNull
    private static final String TAG = "ProximityKitManager";
    @NonNull
    private static final Object singletonInstanceLock = new Object();
    @Nullable
    private static volatile ProximityKitManager instance = null;
    /**
     * The application context.
     */
    @Deprecated
    @NonNull
    protected Context context;
    @NonNull
    private final Analytics analytics;
    @NonNull
    private final DeviceMonitor deviceMonitor;

    @Nullable
    private GeofenceManager geofenceManagerInstance = null;
    private long maxWaitInterval;

    private BeaconAdapter beaconAdapter;
    private long lastSuccessfulSync;
    @Nullable
    private Kit kit;
    private int maxRegionsBeforeRollup;
    private ProximityKitRangeNotifier proximityKitRangeNotifier;
    private ProximityKitMonitorNotifier proximityKitMonitorNotifier;
    private ProximityKitSyncNotifier proximityKitSyncNotifier;
    private ProximityKitGeofenceNotifier proximityKitGeofenceNotifier;
    @NonNull
    private final Handler handler;
    @NonNull
    private final Runnable syncTimer =
        new Runnable() {
            @Override
            public void run() {
                timedSync();
            }
        };

    private RetryStrategy syncRetryStrategy;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @NonNull
    NetworkMonitor netMonitor;

    @NonNull
    private KitConfig config;

    /**
     * Flag that keeps track of if the manager is running.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    volatile boolean mStarted = false;

    private ProximityKitManager(@NonNull final Context context, @NonNull final KitConfig config) {
        lastSuccessfulSync = NOT_SYNCED;
        maxWaitInterval = ONE_HOUR_IN_MS;
        maxRegionsBeforeRollup = -1;
        // Created on the constructing thread, so that thread needs a Looper; sync timers and
        // retries run on it.
        handler = new Handler();

        // Runs before the rest of the fields are set; it only touches handler, so handler must be
        // created first.
        resetSync();
        this.context = context.getApplicationContext();
        this.config = config;
        this.analytics = Analytics.getInstanceForApplication(this.context);
        DeviceMonitor.setAppContext(this.context);
        deviceMonitor = new DeviceMonitor();

        // Geofences stay disabled until enableGeofences() is called.
        geofenceManagerInstance = null;

        // Overrides the one-hour default set above with the configured value, without the
        // five-minute floor applied by setSyncInterval.
        maxWaitInterval = config.syncInterval;
        netMonitor = new NetworkMonitor(this.context, this.config);
    }

    /**
     * This will create a ProximityKitManager with the given context.
     *
     * @param context any context from your app
     * @deprecated Will need to use the explict call. See {@link ProximityKitManager#getInstance(Context, KitConfig)}.
     */
    @Deprecated
    protected ProximityKitManager(@NonNull final Context context) {
        this(context, configFromProperties());
    }

    /**
     * Disables geofence monitoring, stopping it if the manager is running.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public synchronized void disableGeofences() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Log.w(
                TAG,
                "disableGeofences(): Not supported prior to SDK 9. Method invocation will be ignored.");
        } else {
            if (geofenceManagerInstance != null) {
                // The geofence manager is only started while the manager runs, so stop() is called
                // only in that state.
                if (mStarted) {
                    geofenceManagerInstance.stop();
                }
                geofenceManagerInstance = null;
            }
        }
    }

    /**
     * This will enable geofence monitoring.
     * <br><br>
     * This will enable geofences if {@link ProximityKitManager#start} is called. If
     * {@link ProximityKitManager#start} has already been called then this will start geofence
     * monitoring.
     *
     * @throws GooglePlayServicesException if the GooglePlayService version is unsupported
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public synchronized void enableGeofences() throws GooglePlayServicesException {
        // Calling this twice keeps the existing geofence manager instead of replacing it.
        if (geofenceManagerInstance != null) {
            return;
        }

        geofenceManagerInstance =
            GeofenceServiceManager.getGeofenceManager(context, config.allowUnsupportedGooglePlay);

        // If not yet started, start() activates geofences later.
        if (mStarted) {
            activateGeofences();
        }
    }

    /**
     * This will create a ProximityKitManager with the given context. If possible the
     * ProximityKitManager singleton instance should be retrieved from the Application class
     * onCreate method.
     *
     * @param context any context from your app
     * @return a previously created or newly created ProximityKitManager instance
     * @deprecated Will need to use the explict call. See {@link ProximityKitManager#getInstance(Context, KitConfig)}.
     */
    @Deprecated
    public static ProximityKitManager getInstanceForApplication(@NonNull Context context) {
        // first check if the singleton instance is set. The check is done on a local variable
        // to ensure that the instance does not change between the check and return.
        ProximityKitManager temporary = instance;
        // Double-checked locking: the unlocked read is fast once set, and instance being volatile
        // makes the published object fully visible.
        if (temporary == null) {
            // then instance is not set, lock it, and try again. The second check must be on
            // the `instance` variable in case another thread set the instance between
            // the time the first check was made.
            synchronized (singletonInstanceLock) {
                temporary = instance;
                if (temporary == null) {
                    // Doubly checked locking
                    //noinspection deprecation
                    instance = temporary = new ProximityKitManager(context);
                }
                // Runs only on the path where the lock was taken, including when another thread
                // created the instance meanwhile.
                BeaconManager.getInstanceForApplication(temporary.context);
            }
        }
        return temporary;
    }

    /**
     * This will create a ProximityKitManager with the given context. If possible the
     * ProximityKitManager singleton instance should be retrieved from the Application class
     * onCreate method.
     *
     * @param context Any {@link Context} from either the {@link android.app.Application} or an
     *  {@link android.app.Activity}. The application context is used internally.
     * @param config a {@link KitConfig} object
     * @return a newly created ProximityKitManager instance
     * @throws IllegalStateException if there is an instance of ProximityKitManager already running.
     *  Only one instance can be running at a time. If you previously started an instance via the
     *  {@link #start} method, you must stop that instance via the {@link #stop} method first
     */
    @NonNull
    public static ProximityKitManager getInstance(
        @NonNull Context context, @NonNull KitConfig config) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (config == null) {
            throw new NullPointerException("config cannot be null");
        }

        synchronized (singletonInstanceLock) {
            // An existing instance is replaced only if it is not running; a running one causes the
            // exception below and is left in place.
            if (instance != null) {
                Log.w(
                    TAG,
                    "An instance of `ProximityKitManager` has already been initialized.\n"
                        + "Running multiple instances together is currently not supported and will result in unexpected behavior. "
                        + "This will replace the previously configured instance.");
                // Minimize the damage by at least only allowing a reconfiguration if the previous
                // instance isn't running.
                if (instance.mStarted) {
                    throw new IllegalStateException(
                        "An instance of `ProximityKitManager` is already running. "
                            + "Stop all instances before configuring a new one.");
                }
            }

            // Every call builds a fresh instance, unlike getInstanceForApplication which reuses
            // one.
            final ProximityKitManager newInstance = new ProximityKitManager(context, config);
            instance = newInstance;
            // The license manager is reconfigured with the new config so it matches the instance
            // just published.
            BeaconManager.getInstanceForApplication(newInstance.context)
                .getLicenseManager()
                .reconfigure(new Configuration(newInstance.context, newInstance.config));
            return newInstance;
        }
    }

    @NonNull
    private static KitConfig configFromProperties() {
        // Looked up on the classpath, so the file must be packaged as a Java resource, not an
        // Android asset.
        final InputStream propertiesStream =
            ProximityKitManager.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE_NAME);

        if (propertiesStream == null) {
            throw new IllegalStateException(
                "Missing "
                    + PROPERTIES_FILE_NAME
                    + " file. Please download a new configuration file from Acme Beacons. "
                    + "If using Android Studio, copy this "
                    + PROPERTIES_FILE_NAME
                    + " file to the app/src/main/resources directory of your project. If using Eclipse, copy the "
                    + PROPERTIES_FILE_NAME
                    + " file into the src folder of your project.");
        }

        final Properties properties = new Properties();

        try (InputStream stream = propertiesStream) {
            properties.load(stream);
        } catch (final IOException e) {
            throw new IllegalStateException("Unable to load " + PROPERTIES_FILE_NAME, e);
        }

        return new KitConfig(properties);
    }

    private long nextExpWaitInMs(int numTimed) {
        return nextExpWaitInMs(numTimed, DEFAULT_EXP_BASE);
    }

    private long nextExpWaitInMs(int numTimed, int base) {
        // Capped at maxWaitInterval. With base 2, retry 1 waits 2 s, retry 5 waits 32 s, retry 10
        // waits 1024 s, unless the cap is lower. Math.pow is cast before multiplying, so large
        // exponents saturate to Long.MAX_VALUE and the multiplication can overflow.
        return Math.min(
            (long) Math.pow(base, numTimed) * 1000L /* millis */, maxWaitInterval);
    }

    /**
     * Gets the {@link BeaconManager} single instance. This will initialize the BeaconManager if it
     * is not present yet with the context that this ProximityKitManager instance provides.
     *
     * @return the BeaconManager
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public @NonNull BeaconManager getBeaconManager() {
        return BeaconManager.getInstanceForApplication(context);
    }

    /**
     * Gets the {@link BeaconAdapter}.
     *
     * @return the {@link BeaconAdapter}
     * @deprecated Will always return null. There should be no need to manually interact with the
     *  underlying {@link BeaconAdapter}.
     */
    @Deprecated
    public BeaconAdapter getBeaconAdapter() {
        return null;
    }

    /**
     * Enables debugging for the ProximityKitManager. If enabled, logging messages to
     * Logger.d will occur which might have a battery impact.
     */
    public static void debugOn() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Log.w(
                TAG,
                "debugOn(): Geofences are not supported prior to SDK 9. No debugging "
                    + "information will be logged as they are disabled.");
        } else {
            GeofenceServiceManager.debugOn();
        }
        BeaconManager.setDebug(true);
    }

    /**
     * Returns whether the current {@link KitConfig} allows using cellular data.
     *
     * @return true if cellular data is allowed by the configuration
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean isCellularDataAllowed() {
        return config.isCellularDataAllowed();
    }

    /**
     * Gets the {@link KitConfig} with the given ProximityKit Cloud meta information for the
     * application.
     *
     * @return the {@link KitConfig}
     */
    @NonNull
    public KitConfig kitConfig() {
        // config will not be NULL based if it is from the properties file or it is thrown
        // an exception
        return config;
    }

    /** Starts listening for beacons, geofences, and automatically refreshing cloud data. */
    public synchronized void start() {
        // Starting an already running manager does nothing, so the steps below run once per start.
        if (mStarted) {
            return;
        }
        // Do not allow multiple running instances. If instances run concurrently it will result
        // in unexpected behaviour.
        synchronized (singletonInstanceLock) {
            // Holds the singleton lock so two managers cannot both pass the check and run at once;
            // a started manager becomes the singleton even if it was not.
            if (instance != null && instance.mStarted) {
                throw new IllegalStateException(
                    "A manger instance is already running. "
                        + "Stop the running instance before starting another one.");
            }
            instance = this;
            // Set before geofences, beacons and sync so that activateGeofences and timedSync,
            // which check the flag, proceed.
            mStarted = true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Log.w(TAG, "Geofences Require Android API 9+. Geofences will not be enabled.");
        } else if (geofenceManagerInstance == null) {
            Log.i(TAG, "Geofences are disabled");
        } else {
            activateGeofences();
        }

        if (deviceMonitor.isBleAvailable()) {
            if (beaconAdapter == null) {
                beaconAdapter = new BeaconAdapter(this, context);
            }
            beaconAdapter.start();
        } else {
            Log.w(
                TAG,
                "Beacon detection requites API Level 18+ and the BLE feature. "
                    + "Beacons will not be detected.");
        }

        // The cached kit is applied before the first network sync so regions are available
        // offline; it is skipped if a kit is already held.
        loadCachedKit();
        // Syncs immediately, then reschedules itself every maxWaitInterval.
        timedSync();

        SyncOnEventBroadcastReceiver.addManager(this);
    }

    /**
     * Stops the ProximityKitManager if running. All geofence transitions and BLE beacon
     * notifications will no longer be received.
     */
    public synchronized void stop() {
        SyncOnEventBroadcastReceiver.removeManager(this);

        // Cancels the pending timer and forgets the last sync time and retry strategy, so the next
        // start() treats the data as out of sync. Retry runnables already posted are not removed
        // here; they do nothing once mStarted is false.
        resetSync();
        // Checked before mStarted is cleared, so the geofence manager is stopped only if start()
        // had started it.
        if (geofenceManagerInstance != null && mStarted) {
            geofenceManagerInstance.stop();
        }
        if (beaconAdapter != null) {
            beaconAdapter.stop();
        }
        mStarted = false;
    }

    /**
     * This will restart the ProximityKitManager, reconfiguring the license manager in between.
     *
     * @deprecated This will be abstracted away from any calling classes.
     */
    @Deprecated
    public synchronized void restart() {
        stop();
        // Runs between stop and start so the restarted manager uses the new license configuration.
        getBeaconManager().licenseChanged(context);
        //noinspection deprecation
        getBeaconManager()
            .getLicenseManager()
            .reconfigure(new Configuration(context, config));
        start();
    }

    /**
     * Perform an immediate sync with ProximityKit cloud. The manager must be started first.
     */
    public void sync() {
        if (!mStarted) {
            Log.w(TAG, "Call start() before attempting to manually sync.");
            return;
        }

        performSync();
    }

    /**
     * Syncs if the manager is running and the last successful sync is older than the sync
     * interval.
     *
     * @deprecated
     */
    @Deprecated
    protected void syncIfNeeded() {
        if (mStarted && outOfSync()) {
            sync();
        }
    }

    /** Gets the {@link ProximityKitGeofenceNotifier} or null if none set. */
    @Nullable
    public ProximityKitGeofenceNotifier getProximityKitGeofenceNotifier() {
        return proximityKitGeofenceNotifier;
    }

    /**
     * Sets the {@link ProximityKitGeofenceNotifier} to receive geofence events. This will not handle
     * requesting location permissions or resolving the Google Play Service settings. In both cases
     * the developer will need to request the permission before calling {@link
     * ProximityKitManager#enableGeofences()} or {@link ProximityKitManager#start}. If the
     * ProximityKitManager is already started then the notifier is passed on to the active
     * geofence monitoring.
     *
     * @param geofenceNotifier a custom implementation of {@link ProximityKitGeofenceNotifier}
     */
    public synchronized void setProximityKitGeofenceNotifier(
        @Nullable ProximityKitGeofenceNotifier geofenceNotifier) {
        this.proximityKitGeofenceNotifier = geofenceNotifier;
        if (mStarted && geofenceManagerInstance != null) {
            geofenceManagerInstance.setNotifier(proximityKitGeofenceNotifier);
        }
    }

    /**
     * Sets the {@link ProximityKitMonitorNotifier} to receive monitor events.
     *
     * @param notifier the default monitor notifier for ProximityKitManager
     */
    public synchronized void setProximityKitMonitorNotifier(
        @Nullable final ProximityKitMonitorNotifier notifier) {
        this.proximityKitMonitorNotifier = notifier;
    }

    @Nullable
    public ProximityKitMonitorNotifier getProximityKitMonitorNotifier() {
        return proximityKitMonitorNotifier;
    }

    /**
     * This will set the specified range notifier. When an activity is closed the delegate will be
     * lost, but it can be reset when the activity is resumed.
     *
     * @param rangeNotifier a delegate to receive callback events when ranging is on
     */
    public synchronized void setProximityKitRangeNotifier(
        @Nullable ProximityKitRangeNotifier rangeNotifier) {
        this.proximityKitRangeNotifier = rangeNotifier;
    }

    @Nullable
    public ProximityKitRangeNotifier getProximityKitRangeNotifier() {
        return proximityKitRangeNotifier;
    }

    /** Sets the {@link ProximityKitSyncNotifier} to hear when a cloud sync occurs. */
    public synchronized void setProximityKitSyncNotifier(
        @Nullable ProximityKitSyncNotifier syncNotifier) {
        this.proximityKitSyncNotifier = syncNotifier;
    }

    /**
     * @return an interface to receive notifications for ProximityKit remote sync, or null if none set
     */
    @Nullable
    public ProximityKitSyncNotifier getProximityKitSyncNotifier() {
        return proximityKitSyncNotifier;
    }

    @Nullable
    public Kit getKit() {
        return kit;
    }

    /**
     * This will set the kit without syncing with ProximityKitCloud.
     *
     * @param kit the kit
     * @deprecated
     */
    @Deprecated
    public synchronized void setKit(@Nullable Kit kit) {
        this.kit = kit;
    }

    private void resetSync() {
        handler.removeCallbacks(syncTimer);
        syncRetryStrategy = null;
        lastSuccessfulSync = NOT_SYNCED;
    }

    // Both sync callbacks write manager fields without taking the monitor.
    void performSync() {
        if (!mStarted) {
            Log.w(TAG, "Cannot sync. The Proximity Kit manager is not running.");
            return;
        }
        if (netMonitor.isOffline()) {
            Log.i(TAG, "Cannot sync. No allowed network available.");
            return;
        }
        // Kept across attempts: an exponential strategy created for the first failure stays until
        // a success clears it, so the retry count keeps growing.
        ensureRetryStrategy();

        ProximityKitPersister persister = new ProximityKitPersister(context, config);
        persister.loadKitFromCloud(
            new ProximityKitPersister.SyncCallback() {
                @Override
                public void didSync(@Nullable Kit responseKit) {
                    // Elapsed realtime keeps counting during deep sleep and is unaffected by
                    // wall-clock changes, so interval comparisons stay valid.
                    lastSuccessfulSync = SystemClock.elapsedRealtime();
                    syncRetryStrategy = null;

                    if (responseKit != null) {
                        // A null kit means the server answered 304, so the current kit is kept;
                        // the sync still counts as successful.
                        processKit(responseKit);
                    }

                    // only after a successful sync refresh analytics
                    analytics.uploadAnalyticsToServer();

                    // Check again if the manager is currently running in case the manager stopped
                    // while waiting for the cloud request to return.
                    if (!mStarted) {
                        Log.w(TAG, "Cloud sync is done but the Proximity Kit manager is not running.");
                        return;
                    }

                    // Read into a local so a concurrent setter cannot turn it null between the
                    // check and the call.
                    final ProximityKitSyncNotifier notifier = proximityKitSyncNotifier;

                    if (notifier != null) {
                        notifier.didSync();
                    }
                }

                @Override
                public void didFailSync(@NonNull Exception e) {
                    Log.d(
                        TAG,
                        "FAILED: Loading from cloud with notifier: " + proximityKitSyncNotifier);
                    final ProximityKitSyncNotifier notifier = proximityKitSyncNotifier;
                    if (notifier != null) {
                        notifier.didFailSync(e);
                    }
                    // Null after a success or resetSync(); a failure arriving after stop() then
                    // schedules no retry.
                    if (syncRetryStrategy != null) {
                        syncRetryStrategy.retry();
                    }
                }
            });
    }

    /**
     * Sets the partner identifier on the license manager.
     *
     * @deprecated
     */
    @Deprecated
    public void setPartnerIdentifier(String partnerIdentifier) {
        //noinspection deprecation
        getBeaconManager().getLicenseManager().setPartnerId(partnerIdentifier);
    }

    /**
     * Clears the partner identifier on the license manager.
     *
     * @deprecated
     */
    @Deprecated
    public void clearPartnerIdentifier() {
        //noinspection deprecation
        getBeaconManager().getLicenseManager().setPartnerId(null);
    }

    public void setSyncInterval(long interval) {
        // the interval is at least five minutes
        maxWaitInterval = interval < KitConfig.MIN_SYNC_INTERVAL ? KitConfig.MIN_SYNC_INTERVAL : interval;
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    @VisibleForTesting
    long getSyncInterval() {
        return maxWaitInterval;
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    @VisibleForTesting
    boolean isRunning() {
        return mStarted;
    }

    /**
     * Stores the max number of regions before rollup.
     *
     * @param maxRegionsBeforeRollup the max geofence region monitoring
     * @deprecated You will not need to set this.
     */
    @Deprecated
    public void setMaxRegionsBeforeRollup(int maxRegionsBeforeRollup) {
        this.maxRegionsBeforeRollup = maxRegionsBeforeRollup;
    }

    /**
     * @deprecated You will not need to access this.
     * @return the max geofence rollup
     */
    @Deprecated
    public int getMaxRegionsBeforeRollup() {
        return maxRegionsBeforeRollup;
    }

    private void activateGeofences() {
        // start() checks this before calling, but the guard keeps the method usable from other
        // callers.
        if (geofenceManagerInstance == null) {
            // If geofences are not enabled, then this returns to avoid NullPtr exceptions.
            return;
        }
        // The notifier is set before start so no transition is missed without a listener.
        geofenceManagerInstance.setNotifier(proximityKitGeofenceNotifier);
        geofenceManagerInstance.start();
        // The kit may be null before the first cache load or sync, so geofences are only
        // registered once a kit exists.
        if (kit != null) {
            geofenceManagerInstance.resetGeofences(kit.getGeofences());
        }
    }

    private void processKit(@NonNull Kit incomingKit) {
        kit = incomingKit;

        // The analytics URL from the kit is merged into the config so later license configuration
        // and caching use the server-provided endpoint.
        Map<String, String> supplementMap = new HashMap<>();
        supplementMap.put("PKAnalyticsURL", kit.getAnalyticsURL());
        // Replaces the config reference; this persister and the cache then read from the
        // supplemented config.
        config = KitConfig.supplementConfig(config, supplementMap);

        BeaconManager manager = BeaconManager.getInstanceForApplication(context);
        manager.getLicenseManager().reconfigure(new Configuration(context, config));

        // if the manager was stopped while processing the kit then stop further processing
        if (!mStarted) {
            return;
        }

        if (beaconAdapter != null) {
            beaconAdapter.updateRegions();
        }
        if (geofenceManagerInstance == null) {
            // Warns only when the kit has map data; a kit without geofences stays silent.
            if (kit.getMap() != null) {
                Log.w(TAG, "Geofences are disabled but were received from the cloud");
            }
        } else {
            geofenceManagerInstance.resetGeofences(kit.getGeofences());
        }
    }

    private void loadCachedKit() {
        if (kit != null) {
            return;
        }
        KitCache cache = new KitCache(context);
        Kit loadedKit = cache.load(config.getApiUrl());
        if (loadedKit != null) {
            processKit(loadedKit);
        }
    }

    private void ensureRetryStrategy() {
        if (syncRetryStrategy instanceof ExponentialRetries) {
            return;
        }
        // A stale or never-synced manager retries failures with exponential backoff; a recently
        // synced one does not retry until the next timer.
        if (outOfSync()) {
            syncRetryStrategy = new ExponentialRetries();
        } else {
            syncRetryStrategy = new NoRetry();
        }
    }

    private boolean outOfSync() {
        // The cutoff is maxWaitInterval after the last success, e.g. last success at 1000 ms with
        // a 300000 ms interval is stale from 301001 ms on.
        return lastSuccessfulSync + maxWaitInterval < SystemClock.elapsedRealtime();
    }

    private synchronized void timedSync() {
        if (!mStarted) {
            return;
        }
        performSync();
        // Reposted on every run whatever the sync result is, so this is a fixed period timer.
        handler.postDelayed(syncTimer, maxWaitInterval);
    }

    private interface RetryStrategy {
        void retry();
    }

    private class NoRetry implements RetryStrategy {
        @Override
        public void retry() {}
    }

    private class ExponentialRetries implements RetryStrategy {
        int retryCount;
        int maxRetries;

        public ExponentialRetries() {
            this.retryCount = 0;
            this.maxRetries = 10;
        }

        @Override
        public void retry() {
            // At most 10 retries per strategy; after that, failures wait for the next timer sync.
            if (retryCount < maxRetries) {
                retryCount++;
                // Runnables posted here are not tracked, so resetSync() cannot cancel them;
                // performSync's mStarted check makes them do nothing after stop().
                handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            performSync();
                        }
                    },
                    nextExpWaitInMs(retryCount, 2));
            }
        }
    }

    /** Resets the Proximity Manager to a state where a new singleton instance can be obtained. */
    @RestrictTo(RestrictTo.Scope.TESTS)
    @VisibleForTesting
    /* package */ void reset() {
        analytics.resetDatabase();
        stop();
    }

    /** Reset the internal state of the Proximity Manager to allow for a new instance. */
    @Deprecated
    @RestrictTo(RestrictTo.Scope.TESTS)
    @VisibleForTesting
    /* package */ static void clearSingleton() {
        // clearing the singleton instance must be done atomic so that if a getInstance method call
        // is blocking on this method it does not get a reference to the instance after the instance
        // has been reset.
        //noinspection CodeBlock2Expr
        synchronized (singletonInstanceLock) {
            if (instance != null) {
                // reset() stops the manager and clears analytics while the lock is held, so no
                // caller gets the old instance during teardown.
                instance.reset();
                instance = null;
            }
        }
    }
}
