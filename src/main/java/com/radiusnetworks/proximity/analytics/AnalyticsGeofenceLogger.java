/*
 * Interface through which geofence enter and exit crossings are passed on, one region per call.
 */
package com.radiusnetworks.proximity.analytics;

import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;

/**
 * Records geofence visits for analytics.
 */
public interface AnalyticsGeofenceLogger {
    void didEnterGeofence(ProximityKitGeofenceRegion region);

    void didExitGeofence(ProximityKitGeofenceRegion region);
}
