/*
 * Turns one beacon into greenDAO where-conditions on the beacon session table. A throwaway
 * BeaconSession built from the beacon supplies the UUID, major and minor, and each is matched
 * through RegionSessionConditions.equal.
 */
package com.radiusnetworks.proximity.analytics;

import androidx.annotation.NonNull;

import com.radiusnetworks.proximity.ProximityKitBeacon;
import com.radiusnetworks.proximity.analytics.gen.BeaconSession;
import com.radiusnetworks.proximity.analytics.gen.BeaconSessionDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Query conditions on the beacon sessions of one beacon.
 */
class BeaconSessionConditions {
    @NonNull
    private final BeaconSession identity;

    private BeaconSessionConditions(@NonNull BeaconSession identity) {
        this.identity = identity;
    }

    @NonNull
    static BeaconSessionConditions fromBeacon(@NonNull ProximityKitBeacon beacon) {
        // The session object is only read for its identifiers here; it is never stored.
        return new BeaconSessionConditions(new BeaconSession(beacon, null));
    }

    /** The beacon's identifiers. */
    @NonNull
    List<WhereCondition> objectProperties() {
        final List<WhereCondition> conditions = new ArrayList<>();
        // There are always three conditions, and a null identifier is matched with IS NULL rather
        // than with equality.
        conditions.add(RegionSessionConditions.equal(BeaconSessionDao.Properties.BeaconUUID, identity.getBeaconUUID()));
        conditions.add(RegionSessionConditions.equal(BeaconSessionDao.Properties.BeaconMajor, identity.getBeaconMajor()));
        conditions.add(RegionSessionConditions.equal(BeaconSessionDao.Properties.BeaconMinor, identity.getBeaconMinor()));
        return conditions;
    }
}
