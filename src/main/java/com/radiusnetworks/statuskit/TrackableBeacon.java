package com.radiusnetworks.statuskit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * A detected beacon as the status kit tracks it.
 */
public interface TrackableBeacon {
    @Nullable
    Integer getBatteryLevel();

    @Nullable
    String getHardwareAddress();

    @NonNull
    List<Object> getIdentifiers();

    int getTypeCode();
}
