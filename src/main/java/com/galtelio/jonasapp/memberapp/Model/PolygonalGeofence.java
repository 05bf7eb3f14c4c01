package com.galtelio.jonasapp.memberapp.Model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A geofence given by the corners of a polygon, in order; the last corner joins the first.
 */
public class PolygonalGeofence {

    private LatLng[] locationCoordinates;

    public PolygonalGeofence(LatLng[] locationCoordinates) {
        this.locationCoordinates = (locationCoordinates == null) ? new LatLng[0] : locationCoordinates;
    }

    public LatLng[] getLocationCoordinates() {
        return locationCoordinates;
    }

    public Integer getLocationCoordinatesCount() {
        return locationCoordinates.length;
    }
}
