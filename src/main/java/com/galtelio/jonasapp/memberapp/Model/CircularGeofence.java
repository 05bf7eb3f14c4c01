package com.galtelio.jonasapp.memberapp.Model;

import android.location.Location;

/**
 * A geofence given by its centre and a radius in metres.
 */
public class CircularGeofence {

    private Location location;
    private double radius;

    public CircularGeofence(Location location, double radius) {
        this.location = location;
        this.radius = radius;
    }

    public Location getLocation() {
        return location;
    }

    public double getRadius() {
        return radius;
    }
}
