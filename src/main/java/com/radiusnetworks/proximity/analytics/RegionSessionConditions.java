/*
 * Builds greenDAO where-conditions over beacon region sessions, in the same shape as
 * GeoRegionSessionConditions. The state conditions apply to every session, while objectProperties
 * narrows the query to one region by its three identifiers. Its equal helper is shared with
 * BeaconSessionConditions.
 */
package com.radiusnetworks.proximity.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.proximity.ProximityKitBeaconRegion;
import com.radiusnetworks.proximity.analytics.gen.RegionSessionDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Identifier;

/**
 * Query conditions on region sessions, for all of them or for one beacon region.
 */
class RegionSessionConditions {
    @Nullable
    private final ProximityKitBeaconRegion region;

    private RegionSessionConditions(@Nullable ProximityKitBeaconRegion region) {
        this.region = region;
    }

    @NonNull
    static RegionSessionConditions all() {
        return new RegionSessionConditions(null);
    }

    @NonNull
    static RegionSessionConditions fromBeaconRegion(@NonNull ProximityKitBeaconRegion region) {
        return new RegionSessionConditions(region);
    }

    @NonNull
    List<WhereCondition> didEnter() {
        return Collections.singletonList(RegionSessionDao.Properties.EnteredAt.isNotNull());
    }

    @NonNull
    List<WhereCondition> hasExited() {
        return Collections.singletonList(RegionSessionDao.Properties.ExitedAt.isNotNull());
    }

    @NonNull
    List<WhereCondition> exitedBefore(long millis) {
        // The bound is strict: exitedBefore(1000) takes sessions that exited at 999 or earlier,
        // and never one still open.
        return Collections.singletonList(RegionSessionDao.Properties.ExitedAt.lt(millis));
    }

    @NonNull
    List<WhereCondition> isOpen() {
        return Collections.singletonList(RegionSessionDao.Properties.ExitedAt.isNull());
    }

    /** The region's identifiers; none for all(). */
    @NonNull
    List<WhereCondition> objectProperties() {
        final List<WhereCondition> conditions = new ArrayList<>();
        if (region != null) {
            // The UUID is stored and compared in its string form; a missing first identifier
            // becomes an IS NULL condition.
            conditions.add(equal(RegionSessionDao.Properties.RegionUUID,
                region.getId1() == null ? null : region.getId1().toString()));
            // Example: a region with only a UUID yields RegionUUID equal to that string, plus
            // RegionMajor IS NULL and RegionMinor IS NULL. It therefore matches sessions of that
            // same wildcard region only, not sessions recorded for a specific major.
            conditions.add(equal(RegionSessionDao.Properties.RegionMajor, toInt(region.getId2())));
            conditions.add(equal(RegionSessionDao.Properties.RegionMinor, toInt(region.getId3())));
        }
        return conditions;
    }

    @Nullable
    private static Integer toInt(@Nullable Identifier identifier) {
        return identifier == null ? null : identifier.toInt();
    }

    @NonNull
    static WhereCondition equal(@NonNull Property property, @Nullable Object value) {
        // Null is matched with IS NULL because an SQL equality with NULL never holds.
        return value == null ? property.isNull() : property.eq(value);
    }
}
