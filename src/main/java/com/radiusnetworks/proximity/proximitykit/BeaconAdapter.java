package com.radiusnetworks.proximity.proximitykit;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.radiusnetworks.proximity.ProximityKitBeacon;
import com.radiusnetworks.proximity.ProximityKitBeaconRegion;
import com.radiusnetworks.proximity.ProximityKitManager;
import com.radiusnetworks.proximity.ProximityKitMonitorNotifier;
import com.radiusnetworks.proximity.ProximityKitRangeNotifier;
import com.radiusnetworks.proximity.ProximityRegion;
import com.radiusnetworks.proximity.RegionEvent;
import com.radiusnetworks.proximity.analytics.Analytics;
import com.radiusnetworks.proximity.analytics.AnalyticsLogger;
import com.radiusnetworks.proximity.model.Kit;
import com.radiusnetworks.proximity.model.KitBeacon;
import com.radiusnetworks.proximity.statuskit.StatusKitAdapter;
import com.radiusnetworks.statuskit.StatusKitManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

/**
 * Responsible for managing an associated {@link ProximityKitManager}s configuration with the
 * low-level {@link BeaconManager}.
 *
 * <p>This class is part of the internal implementation of Proximity Kit and should never
 * be explicitly used.</p>
 */
public class BeaconAdapter implements BeaconConsumer {
    private static final String TAG = "BeaconAdapter";

    @NonNull
    private final Context mContext;

    // The proximity kit manager this adapter adapts from the low level SDK as
    // well as provide capabilities to.
    @NonNull
    private final ProximityKitManager mPkManager;

    // Manages low power scanning for when the app is not in the foreground
    @NonNull
    private final BackgroundPowerSaver mBackgroundPowerSaver;

    // A component used to sync analytics with the Proximity Kit Server
    @NonNull
    private final AnalyticsLogger mAnalyticsLogger;

    // The set of regions we are currently monitoring. The set of regions can change
    // between stop / start events
    @NonNull
    @VisibleForTesting
    final Set<Region> mMonitoringRegions = new HashSet<>();

    // The set of regions we are currently ranging. These may be different from those on monitoring
    // depending on the range region configurations
    @NonNull
    @VisibleForTesting
    final Set<Region> mRangingRegions = new HashSet<>();

    // Whether or not we are currently monitoring / ranging in this beacon adapter.
    // The adapter need to be bound to a beacon service and global notifiers need to be registered
    // before the adapter can be considered active.
    private boolean mBound = false;

    // True if region callbacks are also sent as local broadcasts within the application's package.
    private final boolean sendLocalNotifications;

    // Handles optional status events if the kit has configured status upload features
    @Nullable
    private StatusKitAdapter mStatusKitAdapter;

    // Bridges AltBeacon's monitoring callbacks to Proximity Kit specific ones
    @NonNull
    private final MonitorNotifier monitorNotifier = new MonitorNotifier() {
        @Override
        public void didEnterRegion(Region region) {
            if (region == null) {
                Log.w(TAG, "Received a null enter region callback. This means data was either corrupted or an explicit null region was registered outside of Proximity Kit.");
                return;
            }

            // Without an app notifier the event is dropped entirely, so analytics and broadcasts
            // are skipped too.
            ProximityKitMonitorNotifier pkNotifier = mPkManager.getProximityKitMonitorNotifier();
            if (pkNotifier == null) {
                Log.w(TAG, "No PK monitor notifier set. Ignoring monitoring callback");
                return;
            }

            Kit kit = mPkManager.getKit();
            if (kit == null) {
                Log.w(TAG, "Did enter region but Proximity Kit manager has no kit set");
                return;
            }

            // Region events are only forwarded when the region maps back to a kit beacon. Regions
            // registered outside this adapter, or removed from the kit since registration, are
            // logged and dropped.
            KitBeacon pkBeacon = KitBeacon.bestMatchingKitBeacon(kit.getBeacons(), region);
            if (pkBeacon == null) {
                Log.w(TAG, "no matching kit beacon for this region :" + region);
                return;
            }

            ProximityKitBeaconRegion pkRegion = new ProximityKitBeaconRegion(region, pkBeacon);
            // Analytics is recorded first, then the local broadcast is sent, and only then is the
            // app's notifier called. A notifier that throws will not prevent the event from being
            // logged or broadcast.
            mAnalyticsLogger.didEnterRegion(pkRegion);
            sendEnterBroadcast(pkRegion);
            pkNotifier.didEnterRegion(new ProximityKitBeaconRegion(region, pkBeacon));
        }

        @Override
        public void didExitRegion(Region region) {
            if (region == null) {
                Log.w(TAG, "Received a null exit region callback. This means data was either corrupted or an explicit null region was registered outside of Proximity Kit.");
                return;
            }

            ProximityKitMonitorNotifier pkNotifier = mPkManager.getProximityKitMonitorNotifier();
            if (pkNotifier == null) {
                Log.w(TAG, "No PK monitor notifier set. Ignoring monitoring callback");
                return;
            }

            Kit kit = mPkManager.getKit();
            if (kit == null) {
                Log.w(TAG, "Did exit region but Proximity Kit manager has no kit set");
                return;
            }
            KitBeacon pkBeacon = KitBeacon.bestMatchingKitBeacon(kit.getBeacons(), region);
            if (pkBeacon == null) {
                Log.w(TAG, "no matching kit beacon for this region :" + region);
                return;
            }

            ProximityKitBeaconRegion pkRegion = new ProximityKitBeaconRegion(region, pkBeacon);
            mAnalyticsLogger.didExitRegion(pkRegion);
            sendExitBroadcast(pkRegion);
            pkNotifier.didExitRegion(new ProximityKitBeaconRegion(region, pkBeacon));
        }

        @Override
        public void didDetermineStateForRegion(int state, Region region) {
            if (region == null) {
                Log.w(TAG, "Received a null region state callback. This means data was either corrupted or an explicit null region was registered outside of Proximity Kit.");
                return;
            }

            ProximityKitMonitorNotifier pkNotifier = mPkManager.getProximityKitMonitorNotifier();
            if (pkNotifier == null) {
                Log.w(TAG, "No PK monitor notifier set. Ignoring monitoring callback");
                return;
            }

            Kit kit = mPkManager.getKit();
            if (kit == null) {
                Log.w(TAG, "Did determine state but Proximity Kit manager has no kit set");
                return;
            }
            KitBeacon pkBeacon = KitBeacon.bestMatchingKitBeacon(kit.getBeacons(), region);
            if (pkBeacon == null) {
                Log.w(TAG, "no matching kit beacon for this region :" + region);
                return;
            }

            // State callbacks are broadcast and forwarded but never sent to analytics, unlike
            // enter and exit.
            ProximityKitBeaconRegion pkRegion = new ProximityKitBeaconRegion(region, pkBeacon);
            sendStateBroadcast(pkRegion, state);
            pkNotifier.didDetermineStateForRegion(state, new ProximityKitBeaconRegion(region, pkBeacon));
        }
    };

    // Bridges AltBeacon's ranging callback to Proximity Kit's type system
    @NonNull
    private final RangeNotifier rangeNotifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
            // A null beacon collection or region aborts the whole callback. An empty collection
            // still passes through and is forwarded as an empty ranging result.
            if (beacons == null || region == null ) {
                Log.w(TAG, "Received a null ranging callback. This means data was either corrupted or an explicit null region was registered outside of Proximity Kit.");
                return;
            }

            ProximityKitRangeNotifier pkNotifier = mPkManager.getProximityKitRangeNotifier();
            if (pkNotifier == null) {
                Log.w(TAG, "No PK Range notifier set. Ignoring ranging callback");
                return;
            }

            Kit kit = mPkManager.getKit();
            if (kit == null) {
                Log.w(TAG, "Ranged beacons in region but Proximity Kit manager has no kit set");
                return;
            }

            List<KitBeacon> pkBeacons = kit.getBeacons();
            ProximityKitBeaconRegion pkRegion = ProximityKitBeaconRegion.bestMatch(pkBeacons, region);

            Collection<ProximityKitBeacon> pkRangedBeacons = new ArrayList<ProximityKitBeacon>();
            // Ranged beacons with no matching kit beacon are left out. The notifier, status kit
            // and analytics only see beacons the kit knows about.
            for (Beacon beacon: beacons) {
                KitBeacon kitBeacon = KitBeacon.bestMatchingKitBeacon(pkBeacons, beacon);
                if (kitBeacon != null) {
                    pkRangedBeacons.add(new ProximityKitBeacon(beacon, kitBeacon));
                } else {
                    Log.w(TAG, "No matching PK beacon for ranged beacon: " + beacon);
                }
            }

            // The status kit exists only when the current kit has a status URL and token. See
            // reconfigureStatusKit.
            if (mStatusKitAdapter != null) {
                mStatusKitAdapter.rangeAll(pkRangedBeacons);
            }
            pkNotifier.didRangeBeaconsInRegion(pkRangedBeacons, pkRegion);
            mAnalyticsLogger.didRangeBeaconsInRegion(pkRangedBeacons, pkRegion);
        }
    };

    /**
     * Helper method to coerce from the value type used by the proximity kit server to the value type
     * used by alt beacon.
     */
    @Nullable
    private static Identifier identifierValueOf(@Nullable Integer identifier) {
        // A null identifier becomes a null AltBeacon identifier, which acts as a wildcard in the
        // region. For example, a kit beacon with only a UUID yields a region matching every major
        // and minor under it.
        if (identifier == null) { return null; }
        return Identifier.fromInt(identifier);
    }

    /**
     * Helper method to coerce from the value type used by the proximity kit server to the value type
     * used by alt beacon.
     */
    @Nullable
    private static Identifier identifierValueOf(@Nullable String identifier) {
        if (identifier == null) { return null; }
        return Identifier.parse(identifier);
    }

    /**
     * Coerces one of ProximityKit's beacon regions into an AltBeacon region.
     *
     * @param beacon the beacon to create a region from
     * @return AltBeacon value type
     */
    @NonNull
    private static Region regionValueOf(@NonNull KitBeacon beacon) {
        // A region needs a unique identifier. When the kit beacon has none, its string form is
        // used instead, so two such beacons only stay distinct if their string forms differ.
        String regionIdentifier = beacon.getIdentifier();
        if (regionIdentifier == null) {
            regionIdentifier = beacon.toString();
        }

        return new Region(regionIdentifier,
                identifierValueOf(beacon.getProximityUuid()),
                identifierValueOf(beacon.getMajor()),
                identifierValueOf(beacon.getMinor()));
    }

    /**
     * Creates a new BeaconAdapter with the associated {@link ProximityKitManager}.
     *
     * @param pkManager the ProximityKitManager to adapt
     * @param context the android context to use. If this is an {@link android.app.Activity} or
     *                {@link android.app.Service} the application context will be used.
     */
    public BeaconAdapter(@NonNull ProximityKitManager pkManager, @NonNull Context context) {
        if (pkManager == null) {
            throw new IllegalArgumentException("Proximity Kit Manager cannot be null");
        }

        // Only the application context is kept, so the adapter never holds on to an activity or
        // service.
        mContext = context.getApplicationContext();
        mPkManager = pkManager;
        mBackgroundPowerSaver = new BackgroundPowerSaver(context);
        mAnalyticsLogger = Analytics.getInstanceForApplication(context).getAnalyticsLogger();

        LocalBroadcastManager localBroadcastManager = null;
        // The local broadcast class may be absent at runtime, which shows up as
        // NoClassDefFoundError rather than an exception. Availability is checked once here, and
        // the flag gates every broadcast afterwards.
        try {
            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        } catch (NoClassDefFoundError e) {
            Log.w(TAG, "Android compat lib not available local notifications will be disabled");
        }

        sendLocalNotifications = localBroadcastManager != null;
    }

    /**
     * Tells the adapter that the app is ready to begin either monitoring or ranging beacons.
     * This method is idempotent.
     */
    public synchronized void start() {
        // mBound only becomes true in onBeaconServiceConnect. Until the service connects, this
        // guard does not stop a second bind.
        if (mBound) {
            Log.w(TAG, "Already started and bound to a service.");
            return;
        }

        // Binding to the beacon service; once connected onBeaconServiceConnect registers the
        // notifiers and starts monitoring and ranging.
        mPkManager.getBeaconManager().bind(this);

        // If we have a status kit lets make sure that we upload any 'old' events.
        if (mStatusKitAdapter != null) {
            mStatusKitAdapter.uploadEvents();
        }
    }

    /**
     * Stops the beacon adapter from either monitoring or ranging beacons. This method is idempotent.
     */
    public synchronized void stop() {
        // Teardown requires a completed connection. After stop, mBound is false, so a later start
        // binds again.
        if (!mBound) {
            Log.w(TAG, "Cannot stop beacon adapter. Not bound to any service.");
            return;
        }

        // Sever any state we have with the Altbeacon service
        unregisterBeacons();

        // Clear out our global notifiers
        clearNotifiers();

        // Tell altbeacon that we are no longer interested in our service
        mPkManager.getBeaconManager().unbind(this);

        // If we have a status kit lets make sure that we upload any 'old' events.
        if (mStatusKitAdapter != null) {
            mStatusKitAdapter.uploadEvents();
        }

        // This is cleared last, so updateRegions cannot run against a half torn down adapter.
        mBound = false;
    }

    /**
     * Responsible for re-synchronizing the state of the current beacon adapter with the associated kit.
     * This method is idempotent.
     */
    public synchronized void updateRegions() {
        // This method is a no-op until the service connects. onBeaconServiceConnect calls it once
        // mBound is true, so a kit loaded before connecting is still applied.
        if (!mBound) {
            Log.w(TAG, "Cannot update regions. Not bound to any service.");
            return;
        }

        BeaconManager beaconManager = mPkManager.getBeaconManager();
        Kit kit = mPkManager.getKit();

        // The status kit is rebuilt on every region update, so a kit that drops its status config
        // also stops status uploads.
        reconfigureStatusKit(kit);

        // Copy all our monitoring and ranging regions. We will use these copies to clean up
        // state that doesn't need to be there.
        Set<Region> unusedMonitoredRegions = new HashSet<Region>(mMonitoringRegions);
        Set<Region> unusedRangedRegions = new HashSet<Region>(mRangingRegions);

        // Make sure they are cleared
        mMonitoringRegions.clear();
        mRangingRegions.clear();

        // With no kit, nothing is re-added, so every previously registered region gets stopped.
        if (kit != null) {
            for (KitBeacon pkb: kit.getBeacons()) {

                Region region = regionValueOf(pkb);
                // A kit beacon can be ranged, monitored, both or neither. The two sets are kept
                // independently for this reason.
                if (pkb.isRangingEnabled()) {
                    try {
                        // The region is added before the start call and removed again on failure.
                        // As a result, only regions that actually started remain tracked.
                        mRangingRegions.add(region);
                        beaconManager.startRangingBeaconsInRegion(region);
                        // Because Region equality is by value, a region the kit still wants is
                        // left running rather than stopped and restarted.
                        unusedRangedRegions.remove(region);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to start ranging regions due to remote exception", e);
                        // The region stays in the unused set so it is stopped below
                        mRangingRegions.remove(region);
                    }
                }

                if (pkb.isMonitoringEnabled()) {
                    try {
                        mMonitoringRegions.add(region);
                        beaconManager.startMonitoringBeaconsInRegion(region);
                        unusedMonitoredRegions.remove(region);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to start monitoring regions due to remote exception", e);
                        // The region stays in the unused set so it is stopped below
                        mMonitoringRegions.remove(region);
                    }
                }
            }
        }

        // Stop every previously registered region that is no longer part of the kit
        for (Region region: unusedMonitoredRegions) {
            try {
                beaconManager.stopMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to stop monitoring region due to remote exception", e);
            }
        }

        for (Region region: unusedRangedRegions) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to stop ranging region due to remote exception", e);
            }
        }

    }

    /**
     * Pending events from the old status kit are uploaded before it is discarded, so nothing
     * queued is lost on reconfiguration.
     */
    private void reconfigureStatusKit(@Nullable Kit kit) {
        // Flush any existing status events
        if (mStatusKitAdapter != null) {
            mStatusKitAdapter.uploadEvents();
        }

        // Only recreated when the new kit has a status configuration
        mStatusKitAdapter = null;
        if (kit == null) {
            return;
        }

        String statusUrl = kit.getStatusURL();
        String token = kit.getStatusToken();
        // Both the status URL and the token are required. If either is missing, there is no status
        // kit and ranging results are not sent to it.
        if (statusUrl == null || token == null) {
            return;
        }

        mStatusKitAdapter = new StatusKitAdapter(
                new StatusKitManager.Builder(mContext,
                        StatusKitManager.Builder.asApiConfig(statusUrl, token))
                        .teamId(kit.getTeamId())
                        .allowCellularData(mPkManager.isCellularDataAllowed())
                        .build());
    }

    @Override
    public void onBeaconServiceConnect() {
        // The beacon service is now up and running; register our notifiers and regions.
        mPkManager.getBeaconManager();
        // This is called by AltBeacon once the bind from start completes.
        com.radiusnetworks.proximity.beacon.BeaconManager.logDebug(TAG, "onBeaconServiceConnect");
        // mBound must be set before updateRegions, because that method returns early when unbound.
        mBound = true;

        // Notifiers are registered before regions start, so the first monitoring and ranging
        // callbacks are not missed.
        registerNotifiers();
        updateRegions();
    }

    /**
     * Implement the application context. All calls are forwarded to the application context the
     * adapter is initialized with.
     *
     * @return the associated application context
     */
    @NonNull
    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * Unbinds the service. All calls are forwarded to the application context the
     * adapter is initialized with.
     *
     * @param connection a service connection
     */
    @Override
    public void unbindService(@NonNull ServiceConnection connection) {
        mContext.unbindService(connection);
    }

    /**
     * Binds the service. All calls are forwarded to the application context the
     * adapter is initialized with.
     *
     * @param intent the intent to target
     * @param connection a service connection to bind for
     * @param flags flags to bind the service with
     * @return true if the service was bound successfully
     */
    @Override
    public boolean bindService(@NonNull Intent intent, @NonNull ServiceConnection connection, int flags) {
        // AltBeacon binds its service through these BeaconConsumer methods. Routing them through
        // the application context keeps the binding independent of any activity lifecycle.
        return mContext.bindService(intent, connection, flags);
    }

    /**
     * @return true if the adapter has a valid connection to our internal beacon service
     */
    @VisibleForTesting
    boolean isBound() {
        return mBound;
    }

    private void clearNotifiers() {
        BeaconManager beaconManager = mPkManager.getBeaconManager();
        beaconManager.removeMonitoreNotifier(monitorNotifier);
        beaconManager.removeRangeNotifier(rangeNotifier);
    }

    private void registerNotifiers() {
        BeaconManager beaconManager = mPkManager.getBeaconManager();
        beaconManager.addMonitorNotifier(monitorNotifier);
        beaconManager.addRangeNotifier(rangeNotifier);
    }

    private void sendStateBroadcast(@NonNull ProximityRegion pkRegion, int state) {
        if (!sendLocalNotifications) {
            return;
        }

        Intent intent = RegionEvent.newStateIntent(pkRegion, state);
        sendLocalBroadcast(intent);
    }

    private void sendEnterBroadcast(@NonNull ProximityRegion pkRegion) {
        if (!sendLocalNotifications) {
            return;
        }

        Intent intent = RegionEvent.newEnterIntent(pkRegion);
        sendLocalBroadcast(intent);
    }

    private void sendExitBroadcast(@NonNull ProximityRegion pkRegion) {
        if (!sendLocalNotifications) {
            return;
        }

        Intent intent = RegionEvent.newExitIntent(pkRegion);
        sendLocalBroadcast(intent);
    }

    /* Forces the intent to target our package before sending a local broadcast */
    private void sendLocalBroadcast(@NonNull Intent intent) {
        // Setting the package keeps the intent addressed to this application only.
        intent.setPackage(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void unregisterBeacons() {
        BeaconManager beaconManager = mPkManager.getBeaconManager();

        // Both sets are cleared after stopping, so the next updateRegions treats every kit region
        // as new.
        for (Region region: mRangingRegions) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to stop ranging region due to remote exception", e);
            }
        }

        mRangingRegions.clear();

        for (Region region: mMonitoringRegions) {
            try {
                beaconManager.stopMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to stop monitoring region due to remote exception", e);
            }
        }

        mMonitoringRegions.clear();

        // Also stop any other regions the beacon manager is still monitoring, including those
        // not registered by this adapter.
        for (Region region: beaconManager.getMonitoredRegions()) {
            try {
                beaconManager.stopMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to stop monitoring region due to remote exception", e);
            }
        }
    }

}
