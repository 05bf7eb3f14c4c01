package com.radiusnetworks.proximity;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.radiusnetworks.proximity.model.KitOverlay;

import java.util.Locale;
import java.util.Map;

/**
 * This class represents a geofence region which is defined as a circle with a latitude, longitude,
 * and radius (meters). Objects of this class are typically created using
 * {@link ProximityKitGeofenceRegion#ProximityKitGeofenceRegion(KitOverlay)}. Unlike Beacon, Geofences do
 * not uniquely identity a geofence like a Beacon does. Instead Requests ID is used to uniquely
 * identity a geofence.
 */
@SuppressWarnings({"WeakerAccess", "DeprecatedIsStillUsed"})
public class ProximityKitGeofenceRegion implements ProximityRegion {
    // Positional arguments follow the order passed in toString: class name, identity hash in hex,
    // latitude, longitude, radius, request ID, name, attributes.
    @NonNull
    private static final String DEFAULT_STRING_FORMAT =
            "%1$s@%2$x (%3$f, %4$f, %5$f) " +
                    "{ requestId=%6$s name=%7$s attributes=%8$s }";

    @FloatRange(from = -90, to = 90)
    @NonNull
    private final Double latitude;

    @FloatRange(from = -180, to = 180)
    @NonNull
    private final Double longitude;

    @FloatRange(fromInclusive = false, from = 0)
    @NonNull
    private final Double radius;

    @NonNull
    private final String requestId;

    @NonNull
    private final Map<String, String> attributes;

    @Nullable
    private final String name;

    @Nullable
    private final String identifier;

    /**
     * Creates a new geofence region from the given circle.
     *
     * @param region the circle that describes this region's geometry
     * @throws IllegalArgumentException if the given latitude or longitude is outside the valid
     *                                  range, or if the radius is not strictly positive
     */
    public ProximityKitGeofenceRegion(@NonNull final KitOverlay region) {
        final double lat = region.getLatitude();

        // Each bound is checked before any field is assigned, so a rejected overlay never yields a
        // partly built region.
        if (lat < -90 || lat > 90) {
            throw new IllegalArgumentException("latitude is outside range: -90.0 to 90.0");
        }

        final double lng = region.getLongitude();

        if (lng < -180 || lng > 180) {
            throw new IllegalArgumentException("longitude is outside range: -180.0 to 180.0");
        }

        final double rad = region.getRadius();

        // Written as a negated comparison so that NaN fails too; a plain "rad <= 0" would let NaN
        // through, as would an equivalent check on the other bounds.
        if (!(rad > 0)) {
            throw new IllegalArgumentException("radius must be greater than 0");
        }

        latitude = lat;
        longitude = lng;
        radius = rad;
        // The map is stored as returned by the overlay, not copied here.
        attributes = region.getAttributes();
        name = region.getName();
        identifier = region.getIdentifier();

        if (identifier == null) {
            // Derived from the boxed values, so e.g. 40.5, -73.25 and 100.0 give
            // "Geofence:40.5,-73.25:100.0". Two identifier-less regions with the same circle share
            // a request ID.
            requestId = "Geofence" + ':' + latitude + ',' + longitude + ':' + radius;
        } else {
            // A present identifier wins over the circle, so two regions with different geometry
            // but the same identifier share one request ID.
            requestId = identifier;
        }
    }

    /**
     * Returns the latitude of the center of the geofence region.
     *
     * @return the latitude of the center of the geofence region
     */
    @FloatRange(from = -90, to = 90)
    @NonNull
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Returns the longitude of the center of the geofence region.
     *
     * @return the longitude of the center of the geofence region
     */
    @FloatRange(from = -180, to = 180)
    @NonNull
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Returns the radius in meters of the geofence region.
     *
     * @return the radius in meters of the geofence region
     */
    @NonNull
    public Double getRadius() {
        return radius;
    }

    /**
     * Returns the request identifier which uniquely identifies this geofence. If a geofence does
     * not have an identifier then a unique identifier will be generated based on the lat, lng and
     * radius.
     *
     * @return the request identifier for this geofence.
     */
    @NonNull
    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns the attributes for this geofence region or an empty map if no attributes exist.
     *
     * @return the geofence region's attributes
     */
    @Override
    @NonNull
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Returns the identifier for this geofence region or null if the identifier doesn't exist.
     *
     * @return the ProximityKit assigned identifier for this geofence region
     */
    @Nullable
    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the name of this geofence region or null if there is no name.
     *
     * @return the name of this geofence region
     */
    @Nullable
    @Override
    public String getName() {
        return name;
    }

    /**
     * @deprecated Geofence builder is deprecated and uses strictly by ProximityKitManager for internal implementation
     * @return a Geofence built from this ProximityKitGeofenceRegion.
     */
    @Deprecated
    @NonNull
    public Geofence asGeofence() {
        //noinspection deprecation
        return new Geofence.Builder().setRequestId(getRequestId())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                        | Geofence.GEOFENCE_TRANSITION_EXIT).setCircularRegion(getLatitude(),
                        getLongitude(), getRadius().floatValue())
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    }

    /**
     * Returns true if two geofence regions are equal. Region comparison is done by comparing
     * the latitude, longitude and radius. If two geofences have the exact same values then
     * they are considered equal.
     *
     * @param geofence the second geofence region to compare
     * @return true if the two regions are equal otherwise false
     */
    public boolean regionEquals(@Nullable ProximityKitGeofenceRegion geofence) {
        // Compares geometry only; request ID, name and attributes are ignored. Double.equals
        // treats NaN as equal to itself and 0.0 as different from -0.0.
        return geofence != null && latitude.equals(geofence.getLatitude()) &&
                longitude.equals(geofence.getLongitude()) && radius.equals(geofence.getRadius());
    }

    @Override
    @NonNull
    public String toString() {
        // Locale.US keeps the decimal separator a dot regardless of device locale; the identity
        // hash makes distinct instances with equal values distinguishable in logs.
        return String.format(
                Locale.US,
                DEFAULT_STRING_FORMAT,
                getClass().getSimpleName(),
                System.identityHashCode(this),
                latitude,
                longitude,
                radius,
                requestId,
                name,
                attributes
        );
    }
}
