package com.radiusnetworks.proximity.licensing;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the licence state of the kit for its current configuration. A licence needs a licence
 * key for the app's package and kit; none is issued for this app, so every check refuses it.
 * A refusal is a state, never an exception: the callers go on, and what the licence grants
 * (beacon data from a data service, through AltBeacon's Beacon data factory) stays off.
 */
public class LicenseManager {
    private static final String TAG = "LicenseManager";

    @Nullable
    private Configuration configuration;
    @Nullable
    private String partnerId;
    private volatile boolean licensed = false;

    public LicenseManager(@NonNull Context context) {
    }

    /** Checks the licence again for the new configuration. */
    public synchronized void reconfigure(@NonNull Configuration configuration) {
        this.configuration = configuration;
        this.partnerId = configuration.getKitConfig().getPartnerId();
        check();
    }

    /** Checks the licence again for the partner (null clears it). */
    public synchronized void setPartnerId(@Nullable String partnerId) {
        this.partnerId = partnerId;
        check();
    }

    /** The configuration of the last check, or null before the first. */
    @Nullable
    public synchronized Configuration getConfiguration() {
        return configuration;
    }

    /** Whether the licence is granted; false until a check grants it, which none does. */
    public boolean isLicensed() {
        return licensed;
    }

    private void check() {
        licensed = false;
        Log.w(TAG, "No Proximity Kit licence for "
            + (configuration == null ? "an unconfigured kit" : configuration.getPackageName()
                + " kit " + configuration.getKitConfig().getKitId())
            + (partnerId == null ? "" : " (partner " + partnerId + ")")
            + ": no licence key is issued; licensed features stay off.");
    }
}
