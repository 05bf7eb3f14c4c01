/*
 * Wraps a scanned AltBeacon library Beacon together with its matching Proximity Kit KitBeacon. The
 * kit name and attributes are read through to the KitBeacon on each call. The battery level is
 * read once, at construction, from the source beacon's data fields.
 */
package com.radiusnetworks.proximity;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.proximity.model.KitBeacon;

import java.util.Map;

import org.altbeacon.beacon.Beacon;

@SuppressWarnings("WeakerAccess")
public class ProximityKitBeacon extends Beacon {
    /**
     * Only beacons with this type code have their first data field read as a battery level.
     */
    private static final int ALT_BEACON_TYPE_CODE = 0xbeac;
    private static final int ALT_BEACON_BATTERY_LEVEL_INDEX = 0;

    private static final int MIN_BATTERY = 1;
    private static final int MAX_BATTERY = 100;

    @NonNull
    private KitBeacon mKitBeacon;


    @IntRange(from = MIN_BATTERY, to = MAX_BATTERY)
    @Nullable
    private Integer mBatteryLevel;

    @IntRange(from = MIN_BATTERY, to = MAX_BATTERY)
    @Nullable
    private static Integer extractBatteryLevel(@NonNull final Beacon beacon){
        if(beacon.getBeaconTypeCode() != ALT_BEACON_TYPE_CODE) return null;

        final Long level =
                beacon.getDataFields().get(ALT_BEACON_BATTERY_LEVEL_INDEX);
        // A level outside 1 to 100 gives null, so 0 or 255 give null while 87 gives 87.
        return ((level != null && level >= MIN_BATTERY && level <= MAX_BATTERY) ?
                (level.intValue()) : (null));
    }


    /**
     * Creates a Proximity Kit enhanced {@link Beacon}.
     * @param beacon <code>Beacon</code> to copy from
     * @param kitBeacon Parsed {@link KitBeacon} for the given <code>beacon</code>
     */
    public ProximityKitBeacon(
            @NonNull final Beacon beacon, @NonNull final KitBeacon kitBeacon){

        // Java requires the super call to come first, so the null checks can only follow it.
        super(beacon);
        if(beacon == null) throw new NullPointerException("beacon cannot be null");
        if(kitBeacon == null) throw new NullPointerException("kitBeacon cannot be null");

        mKitBeacon = kitBeacon;
        // Stored at construction rather than read on each call, because the first data field is
        // interpreted from the source beacon.
        mBatteryLevel = extractBatteryLevel(beacon);
    }


    /**
     * @inheritDoc
     */
    @Nullable
    public String getName(){ return mKitBeacon.getName(); }

    /**
     * @inheritDoc
     */
    @NonNull
    public Map<String, String> getAttributes(){ return mKitBeacon.getAttributes(); }

    @Nullable
    @IntRange(from = MIN_BATTERY, to = MAX_BATTERY)
    public Integer getBatteryLevel(){
        // Null means either a beacon without the AltBeacon type code or a level outside 1 to 100.
        return mBatteryLevel;
    }
}
