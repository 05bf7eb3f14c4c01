package com.radiusnetworks.proximity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.proximity.model.KitBeacon;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

/**
 * Extends the AltBeacon lib's {@link Region} in order to provide access to the Proximity-Kit
 * names and attributes.
 */
public class ProximityKitBeaconRegion extends Region implements ProximityRegion {
    @NonNull
    private final KitBeacon mKitBeacon;

    public ProximityKitBeaconRegion(
            @NonNull final Region region, @NonNull final KitBeacon beacon){
        // Only the unique id and the first three identifiers are copied from the source region.
        super(region.getUniqueId(), region.getId1(), region.getId2(), region.getId3());

        if(beacon == null) throw new NullPointerException("beacon cannot be null");

        mKitBeacon = beacon;
    }

    @NonNull
    public static ProximityKitBeaconRegion bestMatch(
            @NonNull final List<KitBeacon> beacons, @NonNull final Region region) {
        if(beacons == null) throw new NullPointerException("kitBeacons cannot be null");
        if(region == null) throw new NullPointerException("region cannot be null");

        KitBeacon kitBeacon = KitBeacon.bestMatchingKitBeacon(beacons, region);

        // With no match, an empty KitBeacon is used, so this method never returns null.
        if(kitBeacon == null){
            // A single empty beacon will have matched to the given region by default. Therefore if
            // one isn't found, then the most appropriate is an empty ProximityKitBeacon
            kitBeacon = new KitBeacon();

            return(new ProximityKitBeaconRegion(region, kitBeacon));
        }
        else{

            return(new ProximityKitBeaconRegion(region, kitBeacon));
        }
    }



    /**
     * Returns the {@link Identifier}s of this region as an unmodifiable list.
     *
     * @return the region's identifiers
     * @see Identifier
     */
    public List<Identifier> getIdentifiers() {
        // This is a read-only view of the identifier list.
        return Collections.unmodifiableList(mIdentifiers);
    }

    /**
     * @inheritDoc
     */
    @Nullable
    @Override
    public String getName() {
        return mKitBeacon.getName();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public Map<String, String> getAttributes() {
        return mKitBeacon.getAttributes();
    }

    /**
     * @inheritDoc
     */
    @Nullable
    @Override
    public String getIdentifier() {
        // Name, attributes and identifier all come from the matched KitBeacon, which is empty when
        // nothing matched.
        return mKitBeacon.getIdentifier();
    }
}
