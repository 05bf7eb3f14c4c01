/*
 * Adapts a ProximityKitBeacon into an immutable TrackableBeacon snapshot. trackBeacon copies the
 * type code, hardware address, battery level and identifiers at call time, and the getters return
 * those stored values without asking the source beacon again.
 */
package com.radiusnetworks.proximity.statuskit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.proximity.ProximityKitBeacon;
import com.radiusnetworks.statuskit.TrackableBeacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Identifier;

final class TrackingBeacon implements TrackableBeacon {

  @Nullable private final Integer mBatteryLevel;
  @Nullable private final String mHardwareAddress;
  /**
   * Holds the toString() text of each source Identifier, in the source order; the list is
   * unmodifiable, so getIdentifiers can return the field itself.
   */
  @NonNull private final List<Object> mIdentifiers;
  private final int mTypeCode;

  public static TrackingBeacon trackBeacon(@NonNull ProximityKitBeacon beacon) {
    List<Object> identifiers = new ArrayList<Object>();

    for (Identifier theIdentifier : beacon.getIdentifiers()) {
      identifiers.add(theIdentifier.toString());
    }

    return new TrackingBeacon(beacon.getBeaconTypeCode(), Collections.unmodifiableList(identifiers),
        beacon.getBluetoothAddress(), beacon.getBatteryLevel());
  }

  /**
   * Private so that trackBeacon is the only way to build one, which guarantees that mIdentifiers
   * is the unmodifiable list built there.
   */
  private TrackingBeacon(int typeCode, @NonNull List<Object> identifiers,
      @Nullable String hardwareAddress, @Nullable Integer batteryLevel) {
    mBatteryLevel = batteryLevel;
    mHardwareAddress = hardwareAddress;
    mTypeCode = typeCode;
    mIdentifiers = identifiers;
  }

  @Override @Nullable public String getHardwareAddress() {
    return mHardwareAddress;
  }

  @Override @NonNull public List<Object> getIdentifiers() {
    return mIdentifiers;
  }

  @Override public int getTypeCode() {
    return mTypeCode;
  }

  @Override @Nullable public Integer getBatteryLevel() {
    return mBatteryLevel;
  }
}
