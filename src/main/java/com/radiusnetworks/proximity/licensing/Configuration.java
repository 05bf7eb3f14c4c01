package com.radiusnetworks.proximity.licensing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.radiusnetworks.proximity.KitConfig;

/**
 * What a licence is checked for: the app's package and the kit configuration it runs with.
 */
public class Configuration {
    @NonNull
    private final String packageName;
    @NonNull
    private final KitConfig kitConfig;

    public Configuration(@NonNull Context context, @NonNull KitConfig kitConfig) {
        this.packageName = context.getPackageName();
        this.kitConfig = kitConfig;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    /** The kit configuration, with the analytics URL the kit supplied. */
    @NonNull
    public KitConfig getKitConfig() {
        return kitConfig;
    }
}
