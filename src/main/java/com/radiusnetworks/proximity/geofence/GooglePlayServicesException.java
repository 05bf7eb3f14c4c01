package com.radiusnetworks.proximity.geofence;

/**
 * Google Play services, which geofences need, are missing, too old or unavailable.
 */
public class GooglePlayServicesException extends Exception {
    public GooglePlayServicesException(String message) {
        super(message);
    }
}
