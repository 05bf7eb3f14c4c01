package com.radiusnetworks.proximity;

import androidx.annotation.NonNull;

/** Delegate interface for beacon monitor messages. */
public interface ProximityKitMonitorNotifier {
    /**
     * @deprecated Monitoring region state can be directly monitored using {@link RegionEvent.RegionState}
     */
    @Deprecated
    int INSIDE = 1;

    /**
     * @deprecated Monitoring region state can be directly monitored using {@link RegionEvent.RegionState}
     */
    @Deprecated
    int OUTSIDE = 0;

    /**
     * <p>Called once when the device moves from outside beacons regions to inside beacon region. This
     * is only called if beacon region monitoring is activated {@link ProximityKitBeaconRegion}.
     * <p/>
     * @param beaconRegion the region that was entered
     */
    void didEnterRegion(@NonNull ProximityKitBeaconRegion beaconRegion);

    /**
     * <p>Called once when the device moves from inside beacons regions to outside beacon region. This
     * is only called if beacon region monitoring is activated {@link ProximityKitBeaconRegion}.
     * <p/>
     *
     * @param beaconRegion the region that was exited
     */
    void didExitRegion(@NonNull ProximityKitBeaconRegion beaconRegion);

    /**
     * <p> Called with the state of the beacon regions for every active region. The state be {@link
     * #OUTSIDE} or {@link #INSIDE}.
     * <p/>
     *
     * @param state 1 if inside any Bluetooth LE beacon region or 0 if outside
     * @param region the region that this state applies to
     */
    void didDetermineStateForRegion(@RegionEvent.RegionState int state, @NonNull ProximityKitBeaconRegion region);
}
