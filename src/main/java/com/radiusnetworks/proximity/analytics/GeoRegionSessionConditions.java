/*
 * Builds greenDAO where-conditions over geofence sessions. The state conditions (entered, exited,
 * open, exited before) ignore the chosen geofence. Only objectProperties narrows the query to one
 * geofence, by request id, so a query meant for one geofence has to add objectProperties as well.
 */
package com.radiusnetworks.proximity.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;
import com.radiusnetworks.proximity.analytics.gen.GeoRegionSessionDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Query conditions on geofence sessions, for all of them or for one geofence (by request id).
 */
class GeoRegionSessionConditions {
    @Nullable
    private final ProximityKitGeofenceRegion geofence;

    private GeoRegionSessionConditions(@Nullable ProximityKitGeofenceRegion geofence) {
        this.geofence = geofence;
    }

    @NonNull
    static GeoRegionSessionConditions all() {
        return new GeoRegionSessionConditions(null);
    }

    @NonNull
    static GeoRegionSessionConditions fromGeofence(@NonNull ProximityKitGeofenceRegion geofence) {
        return new GeoRegionSessionConditions(geofence);
    }

    @NonNull
    List<WhereCondition> didEnter() {
        return Collections.singletonList(GeoRegionSessionDao.Properties.EnteredAt.isNotNull());
    }

    @NonNull
    List<WhereCondition> hasExited() {
        return Collections.singletonList(GeoRegionSessionDao.Properties.ExitedAt.isNotNull());
    }

    @NonNull
    List<WhereCondition> exitedBefore(long millis) {
        // The bound is strict: exitedBefore(1000) matches ExitedAt 999 but not 1000, and under SQL
        // comparison it matches no open session with a null ExitedAt.
        return Collections.singletonList(GeoRegionSessionDao.Properties.ExitedAt.lt(millis));
    }

    @NonNull
    List<WhereCondition> isOpen() {
        // An open session is one with no exit time yet, the complement of hasExited.
        return Collections.singletonList(GeoRegionSessionDao.Properties.ExitedAt.isNull());
    }

    /** The geofence's request id; none for all(). */
    @NonNull
    List<WhereCondition> objectProperties() {
        // Returns a fresh mutable list on each call; it is empty for all(), which leaves the query
        // unrestricted by geofence.
        final List<WhereCondition> conditions = new ArrayList<>();
        if (geofence != null) {
            conditions.add(GeoRegionSessionDao.Properties.RequestId.eq(geofence.getRequestId()));
        }
        return conditions;
    }
}
