package com.radiusnetworks.proximity.beacon;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.radiusnetworks.proximity.licensing.LicenseManager;

import org.altbeacon.beacon.BeaconDataNotifier;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.logging.LogManager;

/**
 * Extension of the Android Beacon Library {@link org.altbeacon.beacon.BeaconManager} that adds
 * iBeacon parsing and a {@link LicenseManager}.
 *
 * @deprecated
 * This class should be avoided by all consumers of this library.
 */
@Deprecated
public class BeaconManager extends org.altbeacon.beacon.BeaconManager {
    @NonNull
    private static final String TAG = "BeaconManager_proximity";
    @NonNull
    private static final Object SINGLETON_LOCK = new Object();

    /**
     * Notifier for beacon data.
     */
    @Deprecated
    protected BeaconDataNotifier dataNotifier = null;
    Context context = null;
    private LicenseManager licenseManager = null;

    /**
     * Sets up the base manager, then appends an iBeacon parser to whatever parsers the superclass
     * already registered, so both layouts get matched.
     */
    BeaconManager(Context context) {
        super(context);
        this.context = context;

        // Add iBeacon support
        getBeaconParsers().add(new BeaconParser("IBEACON")
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static BeaconManager getInstanceForApplication(Context context) {
        // Double-checked creation under SINGLETON_LOCK. Only the first caller's context is kept,
        // and later calls return the same instance whatever context they pass.
        if (sInstance == null) {
            synchronized (SINGLETON_LOCK) {
                if (sInstance == null) {
                    Log.d(TAG, "AndroidProximityLibrary version 2.12.4-SNAPSHOT starting up");
                    LogManager.d(TAG, "BeaconManager instance creation");
                    sInstance = new BeaconManager(context);
                    ((BeaconManager) sInstance).getLicenseManager(); // make sure we have a license manager if we are using this class
                }
            }
        }
        // sInstance is inherited from the base class. It may already hold a plain base-class
        // manager, in which case this cast fails.
        try {
            return (BeaconManager) sInstance;
        } catch (ClassCastException e) {
            Log.e(TAG, "Cannot cast "+sInstance+" to "+BeaconManager.class);
            Log.e(TAG, "BeaconManager was instantiated with the open-source library prior to use by the ProximityKitManager.  All BeaconManager changes will be lost, and a service connection may have been leaked.  Please ensure that you do not use BeaconManager.getInstanceForApplication(Context c) when using the ProximityKitManager in the same application.");
            // Replaces the foreign instance rather than failing. Unlike the locked path, no
            // license manager is created here, and the old instance's settings are not carried
            // over.
            sInstance = new BeaconManager(context);
            return (BeaconManager) sInstance;
        }
    }

    /**
     * This method will allow you create a single shared instance of the {@link LicenseManager}
     *
     * @return LicenseManager
     * @deprecated
     */
    @Deprecated
    public LicenseManager getLicenseManager() {
        // Lazily creates one shared license manager. This is not synchronized, so two threads
        // calling it at once could each construct one.
        if (licenseManager == null) {
            licenseManager = constructLicenseManager();
        }
        return licenseManager;
    }

    private LicenseManager constructLicenseManager() {
        licenseManager = new LicenseManager(context);
        LogManager.d(TAG, "constructing BeaconDataFactorySetter");
        return licenseManager;
    }

    /**
     * This method should be called if the licence changes.
     */
    @Deprecated
    public void licenseChanged(Context context) {
        // Drops the cached manager so the next line builds a fresh one from the stored context.
        // The context parameter is not used.
        licenseManager = null;
        getLicenseManager();
    }

    /**
     * Retrieves the data notifier.
     *
     * @return {@link BeaconDataNotifier}
     * @deprecated
     */
    @Deprecated
    public BeaconDataNotifier getDataNotifier() {
        return dataNotifier;
    }

    /**
     * Sets the data notifier.
     *
     * @param dataNotifier
     * @deprecated
     */
    @Deprecated
    public void setDataNotifier(BeaconDataNotifier dataNotifier) {
        this.dataNotifier = dataNotifier;
    }

    /**
     * Retrieves the monitoring notifier.
     *
     * @return {@link MonitorNotifier}
     * @deprecated
     */
    @Deprecated
    public MonitorNotifier getMonitorNotifier() {
        return getMonitoringNotifier();
    }

    /**
     * Clear the client so that you can instantiate a new one.
     * @hide
     */
    @Deprecated
    protected static void clearClient() {
        // Lets the next getInstanceForApplication call build a new instance.
        sInstance = null;
    }
}
