package com.radiusnetworks.proximity;

import androidx.annotation.NonNull;

/**
 * The delegate that that will receive geographic Region event notifications.
 */
public interface ProximityKitGeofenceNotifier {
    /**
     * Kept for older callers; the state values now follow RegionEvent.RegionState.
     */
    @Deprecated
    int INSIDE = 1;
    @Deprecated
    int OUTSIDE = 0;

    /**
     * Notifies the delegate when there is a state transition for the geographic Region.
     * @param state INSIDE = 1, OUTSIDE = 0
     * @param region The Region for which this notification is delivered
     */
    void didDetermineStateForGeofence(
            @RegionEvent.RegionState int state,
            @NonNull ProximityKitGeofenceRegion region);

    /**
     * Notifies the delegate when the geographic Region is entered.
     * @param region The Region for which this notification is delivered
     */
    void didEnterGeofence(@NonNull ProximityKitGeofenceRegion region);

    /**
     * Notifies the delegate when the geographic Region is exited.
     * @param region The Region for which this notification is delivered
     */
    void didExitGeofence(@NonNull ProximityKitGeofenceRegion region);
}
