/*
 * Passes ranged ProximityKitBeacon values to a StatusKitManager, one track call each, and triggers
 * its upload.
 */
package com.radiusnetworks.proximity.statuskit;

import androidx.annotation.NonNull;

import com.radiusnetworks.proximity.ProximityKitBeacon;
import com.radiusnetworks.statuskit.StatusKitManager;

import java.util.Collection;

/**
 * Feeds the ranged kit beacons to the status kit and has it upload them.
 */
public class StatusKitAdapter {
    @NonNull
    private final StatusKitManager manager;

    public StatusKitAdapter(@NonNull StatusKitManager manager) {
        this.manager = manager;
    }

    /**
     * Each track call only queues a write; nothing is sent until uploadEvents runs.
     */
    public void rangeAll(@NonNull Collection<ProximityKitBeacon> beacons) {
        for (ProximityKitBeacon beacon : beacons) {
            manager.track(TrackingBeacon.trackBeacon(beacon));
        }
    }

    public void uploadEvents() {
        manager.upload();
    }
}
