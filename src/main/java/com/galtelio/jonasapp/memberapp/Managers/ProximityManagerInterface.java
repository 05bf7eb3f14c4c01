package com.galtelio.jonasapp.memberapp.Managers;

import androidx.annotation.NonNull;

import com.radiusnetworks.proximity.ProximityKitBeacon;
import com.radiusnetworks.proximity.ProximityKitBeaconRegion;
import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;

import java.util.Collection;

/**
 * Listener for ProximityKit beacon-region and geofence events: entering, exiting, beacon ranging
 * and state determination. Every argument is non-null.
 */
public interface ProximityManagerInterface {
    void didEnterRegion(@NonNull ProximityKitBeaconRegion region);
    void didExitRegion(@NonNull ProximityKitBeaconRegion region);
    /**
     * Delivers the beacons ranged in the given region.
     */
    void didRangeBeaconsInRegion(@NonNull Collection<ProximityKitBeacon> beacons, @NonNull ProximityKitBeaconRegion region);
    void didDetermineStateForRegion(int state, @NonNull ProximityKitBeaconRegion region);
    void didEnterGeofence(@NonNull ProximityKitGeofenceRegion geofence);
    void didExitGeofence(@NonNull ProximityKitGeofenceRegion geofence);
    /**
     * The state value is passed as the library reports it.
     */
    void didDetermineStateForGeofence(int state, @NonNull ProximityKitGeofenceRegion geofence);
}
