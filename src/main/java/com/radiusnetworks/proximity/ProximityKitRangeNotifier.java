package com.radiusnetworks.proximity;

import androidx.annotation.NonNull;

import java.util.Collection;

/**
 * Delegate interface for beacons ranging messages.
 */
public interface ProximityKitRangeNotifier {

    /**
     * @param beacons   a collection of the ProximityKitBeacons that are being ranged based on the region
     * @param beaconRegion the region which defines the beacons being ranged
     */
    void didRangeBeaconsInRegion(@NonNull Collection<ProximityKitBeacon> beacons,
        @NonNull ProximityKitBeaconRegion beaconRegion);

}
