/*
 * Parses the server's kit JSON into an immutable model. fromJson finds the "kit" object, and the
 * private constructor reads its scalar fields, its beacons into KitBeacon values, and its map
 * overlays into KitOverlay values paired with ProximityKitGeofenceRegion geofences. The helpers
 * string and attributes read an absent field or JSON null as null, and a missing attributes object
 * as an empty map. A field of the wrong type stops the parse with a JSONException, except that an
 * overlay the region constructor rejects is logged and dropped. Every list is an unmodifiable view
 * built once, so each getter returns the same list on every call.
 */
package com.radiusnetworks.proximity.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kit as the Proximity Kit server sends it:
 * <pre>{"kit": {"id", "name", "analytics_url", "status_url", "status_token", "team_id",
 *   "beacons": [{"identifier", "name", "uuid", "major", "minor", "ranging", "monitoring", "attributes"}],
 *   "map": {"overlays": [{"identifier", "name", "latitude", "longitude", "radius", "attributes"}]}}}</pre>
 * A missing major or minor is a wildcard; a missing map means no geofences.
 */
public class Kit {
    private static final String TAG = "Kit";

    @Nullable
    private final String analyticsUrl;
    @Nullable
    private final String statusUrl;
    @Nullable
    private final String statusToken;
    @Nullable
    private final Integer teamId;
    @NonNull
    private final List<KitBeacon> beacons;
    @Nullable
    private final List<KitOverlay> map;
    @NonNull
    private final List<ProximityKitGeofenceRegion> geofences;

    private Kit(@NonNull JSONObject kit) throws JSONException {
        analyticsUrl = string(kit, "analytics_url");
        statusUrl = string(kit, "status_url");
        statusToken = string(kit, "status_token");
        // isNull is true both for a missing key and for JSON null, so either gives a null team id;
        // a value that is not a number throws from getInt.
        teamId = kit.isNull("team_id") ? null : kit.getInt("team_id");

        final List<KitBeacon> beaconList = new ArrayList<>();
        final JSONArray beaconArray = kit.optJSONArray("beacons");
        // optJSONArray yields null for a missing or non-array field, and the null test in the loop
        // condition then leaves the beacon list empty.
        for (int i = 0; beaconArray != null && i < beaconArray.length(); i++) {
            final JSONObject b = beaconArray.getJSONObject(i);
            // ranging and monitoring default to true when absent; a null major or minor is kept as
            // a wildcard part.
            beaconList.add(new KitBeacon(string(b, "identifier"), string(b, "name"), string(b, "uuid"),
                b.isNull("major") ? null : b.getInt("major"),
                b.isNull("minor") ? null : b.getInt("minor"),
                b.optBoolean("ranging", true), b.optBoolean("monitoring", true),
                attributes(b)));
        }
        beacons = Collections.unmodifiableList(beaconList);

        final List<ProximityKitGeofenceRegion> regions = new ArrayList<>();
        final JSONObject mapObject = kit.optJSONObject("map");
        // Without a map object, map stays null while geofences is still an empty list, so callers
        // can tell a kit with no map from a map with no overlays.
        if (mapObject == null) {
            map = null;
        } else {
            final List<KitOverlay> overlays = new ArrayList<>();
            final JSONArray overlayArray = mapObject.optJSONArray("overlays");
            for (int i = 0; overlayArray != null && i < overlayArray.length(); i++) {
                final JSONObject o = overlayArray.getJSONObject(i);
                // optDouble gives NaN for a missing or non-numeric coordinate or radius, and the
                // value is passed on as it is.
                final KitOverlay overlay = new KitOverlay(string(o, "identifier"), string(o, "name"),
                    o.optDouble("latitude"), o.optDouble("longitude"), o.optDouble("radius"), attributes(o));
                // The region is built before either add, so a rejected overlay lands in neither
                // list, and map and geofences stay the same length with the i-th geofence
                // belonging to the i-th kept overlay; e.g. overlays [a, bad, c] give map [a, c]
                // and two geofences.
                try {
                    regions.add(new ProximityKitGeofenceRegion(overlay));
                    overlays.add(overlay);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Skipping invalid overlay " + o + ": " + e.getMessage());
                }
            }
            map = Collections.unmodifiableList(overlays);
        }
        geofences = Collections.unmodifiableList(regions);
    }

    /**
     * Parses a kit from the server's JSON.
     *
     * @return the kit, or null when the JSON holds no "kit" object
     * @throws JSONException when a field has the wrong type
     */
    @Nullable
    public static Kit fromJson(@NonNull JSONObject json) throws JSONException {
        final JSONObject kit = json.optJSONObject("kit");
        // A top-level object without a "kit" object is not an error here; the caller gets null.
        return kit == null ? null : new Kit(kit);
    }

    @Nullable
    private static String string(@NonNull JSONObject json, @NonNull String key) throws JSONException {
        // A missing key and JSON null both read as null rather than throwing.
        return json.isNull(key) ? null : json.getString(key);
    }

    @NonNull
    private static Map<String, String> attributes(@NonNull JSONObject json) throws JSONException {
        final Map<String, String> attributes = new HashMap<>();
        final JSONObject object = json.optJSONObject("attributes");
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                attributes.put(key, object.getString(key));
            }
        }
        return attributes;
    }

    @NonNull
    public List<KitBeacon> getBeacons() {
        return beacons;
    }

    /** The kit's overlays, or null when the kit has no map. */
    @Nullable
    public Object getMap() {
        return map;
    }

    @NonNull
    public List<ProximityKitGeofenceRegion> getGeofences() {
        return geofences;
    }

    @Nullable
    public String getAnalyticsURL() {
        return analyticsUrl;
    }

    @Nullable
    public String getStatusURL() {
        return statusUrl;
    }

    @Nullable
    public String getStatusToken() {
        return statusToken;
    }

    @Nullable
    public Integer getTeamId() {
        return teamId;
    }
}
