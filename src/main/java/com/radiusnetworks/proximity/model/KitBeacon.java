/*
 * Holds one kit beacon and finds which kit beacon a Beacon or a Region belongs to. Both
 * bestMatchingKitBeacon overloads reduce their input to three identifiers and hand them to
 * bestMatch. bestMatch keeps the kit beacon whose non-null parts all equal the given ones and that
 * has the most non-null parts. Instances do not change, apart from the attributes map, which is a
 * read-only view of the map passed in.
 */
package com.radiusnetworks.proximity.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

/**
 * A beacon of a kit: its identifiers (a null part matches any value), its name and attributes,
 * and whether it is ranged and monitored.
 */
public class KitBeacon {
    @Nullable
    private final String identifier;
    @Nullable
    private final String name;
    @Nullable
    private final String proximityUuid;
    @Nullable
    private final Integer major;
    @Nullable
    private final Integer minor;
    private final boolean rangingEnabled;
    private final boolean monitoringEnabled;
    @NonNull
    private final Map<String, String> attributes;

    /** An empty beacon: no identifiers, so it matches any region. */
    public KitBeacon() {
        // Ranging and monitoring are off and the attributes map is empty.
        this(null, null, null, null, null, false, false, Collections.<String, String>emptyMap());
    }

    public KitBeacon(@Nullable String identifier, @Nullable String name,
                     @Nullable String proximityUuid, @Nullable Integer major, @Nullable Integer minor,
                     boolean rangingEnabled, boolean monitoringEnabled,
                     @NonNull Map<String, String> attributes) {
        this.identifier = identifier;
        this.name = name;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.rangingEnabled = rangingEnabled;
        this.monitoringEnabled = monitoringEnabled;
        // unmodifiableMap wraps without copying, so later changes to the caller's map still show
        // through getAttributes.
        this.attributes = Collections.unmodifiableMap(attributes);
    }

    /**
     * The kit beacon that matches the region most specifically (uuid, then major, then minor), or
     * null when none matches. A region part that is null matches only a null kit part.
     */
    @Nullable
    public static KitBeacon bestMatchingKitBeacon(@NonNull List<KitBeacon> beacons, @NonNull Region region) {
        return bestMatch(beacons, region.getId1(), region.getId2(), region.getId3());
    }

    /**
     * The kit beacon that matches the beacon most specifically (uuid, then major, then minor), or
     * null when none matches.
     */
    @Nullable
    public static KitBeacon bestMatchingKitBeacon(@NonNull List<KitBeacon> beacons, @NonNull Beacon beacon) {
        final List<Identifier> ids = beacon.getIdentifiers();
        // A beacon with fewer than three identifiers gets null for each missing part, which only a
        // kit beacon with that part null can match.
        return bestMatch(beacons,
            ids.size() > 0 ? ids.get(0) : null,
            ids.size() > 1 ? ids.get(1) : null,
            ids.size() > 2 ? ids.get(2) : null);
    }

    @Nullable
    private static KitBeacon bestMatch(@NonNull List<KitBeacon> beacons, @Nullable Identifier id1,
                                       @Nullable Identifier id2, @Nullable Identifier id3) {
        KitBeacon best = null;
        // Starting below zero lets a kit beacon with no parts at all, which matches anything, win
        // when nothing more specific matches.
        int bestParts = -1;
        for (KitBeacon beacon : beacons) {
            // Each kit part is turned into an Identifier on every call, so the comparison is
            // between Identifier values, not raw strings or ints.
            if (!partMatches(beacon.proximityUuid == null ? null : Identifier.parse(beacon.proximityUuid), id1)
                || !partMatches(beacon.major == null ? null : Identifier.fromInt(beacon.major), id2)
                || !partMatches(beacon.minor == null ? null : Identifier.fromInt(beacon.minor), id3)) {
                continue;
            }
            // Specificity is the count of non-null kit parts; e.g. for uuid U, major 1 and minor
            // 2, the kit beacons (U,-,-), (U,1,-) and (U,1,3) score 1, 2 and a mismatch, so
            // (U,1,-) is returned.
            final int parts = (beacon.proximityUuid != null ? 1 : 0) + (beacon.major != null ? 1 : 0)
                + (beacon.minor != null ? 1 : 0);
            // Strictly greater keeps the first of equally specific matches, in list order.
            if (parts > bestParts) {
                best = beacon;
                bestParts = parts;
            }
        }
        return best;
    }

    private static boolean partMatches(@Nullable Identifier kitPart, @Nullable Identifier part) {
        // A null kit part is a wildcard; otherwise equals decides, and under the equals contract
        // equals(null) is false, so a null given part fails.
        return kitPart == null || kitPart.equals(part);
    }

    @Nullable
    public String getIdentifier() {
        return identifier;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @NonNull
    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Nullable
    public String getProximityUuid() {
        return proximityUuid;
    }

    @Nullable
    public Integer getMajor() {
        return major;
    }

    @Nullable
    public Integer getMinor() {
        return minor;
    }

    public boolean isRangingEnabled() {
        return rangingEnabled;
    }

    public boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }

    @Override
    @NonNull
    public String toString() {
        // Ranging, monitoring and attributes are left out of the text.
        return "KitBeacon[identifier=" + identifier + " name=" + name + " uuid=" + proximityUuid
            + " major=" + major + " minor=" + minor + "]";
    }
}
