/*
 * Stand-in for com.google.android.gms.maps.model.LatLng of play-services-maps (which came in only
 * for this class and would bring the real Play services client classes beside the location
 * host stand-in): a point in degrees, the constructor and the two fields the callers read.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
