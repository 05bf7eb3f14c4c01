/*
 * Holds one overlay of a kit's map as fixed values; Kit builds one for each parsed overlay and
 * pairs it with a geofence region.
 */
package com.radiusnetworks.proximity.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

/**
 * A circle of a kit's map: the geometry of a geofence, with its name and attributes.
 */
public class KitOverlay {
    @Nullable
    private final String identifier;
    @Nullable
    private final String name;
    /**
     * Latitude, longitude and radius are stored without checks; when Kit parsed them from missing
     * fields they are NaN.
     */
    private final double latitude;
    private final double longitude;
    private final double radius;
    @NonNull
    private final Map<String, String> attributes;

    public KitOverlay(@Nullable String identifier, @Nullable String name, double latitude,
                      double longitude, double radius, @NonNull Map<String, String> attributes) {
        this.identifier = identifier;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        // This is a read-only view of the caller's map, not a copy, so changes the caller makes
        // later still show.
        this.attributes = Collections.unmodifiableMap(attributes);
    }

    @Nullable
    public String getIdentifier() {
        return identifier;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    @NonNull
    public Map<String, String> getAttributes() {
        return attributes;
    }
}
