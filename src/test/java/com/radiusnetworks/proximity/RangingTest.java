/*
 * Holds two tests. In the first, a synced manager's ranged region b1 receives one kit beacon and
 * one unrelated beacon. Only the kit beacon reaches the range notifier, carrying its kit name,
 * attributes and battery level, and after stop the server state must show its hardware address and
 * battery. In the second, BeaconSession rows built from ContentValues must survive a JSON round
 * trip unchanged, including a null battery and hexadecimal identifiers.
 */
package com.radiusnetworks.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.galtelio.jonasapp.StandIn;
import com.radiusnetworks.statuskit.db.BeaconSession;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.RangingData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * K3: ranged beacons of the kit reach the range notifier with their kit name and attributes, others
 * are dropped; the kit names a status URL, so they are uploaded to it when the manager stops. A
 * status session reads back from the JSON it is uploaded as.
 */
@RunWith(RobolectricTestRunner.class)
public class RangingTest {
    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @After
    public void tearDown() {
        ProximityKitManager.clearSingleton();
    }

    @Test
    public void kitBeaconsReachTheRangeNotifierAndTheStatusServer() throws Exception {
        ProximityKitManager manager = Kits.startedWithBeacons();
        List<ProximityKitBeacon> ranged = new ArrayList<>();
        List<ProximityKitBeaconRegion> regions = new ArrayList<>();
        manager.setProximityKitRangeNotifier((Collection<ProximityKitBeacon> beacons, ProximityKitBeaconRegion region) -> {
            ranged.addAll(beacons);
            regions.add(region);
        });

        // Passing false selects the ranged region rather than the monitored one.
        Region frontDoor = Kits.region(manager, "b1", false);
        // This beacon has the kit's UUID, major 1 and minor 2, and its data field 87 comes back as
        // the battery level. Its address is what the server must report as mac_address.
        Beacon kitBeacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2")
                .setBeaconTypeCode(0xbeac).setDataFields(Arrays.asList(87L)).setBluetoothAddress("AA:BB:CC:DD:EE:FF").build();
        // A UUID outside the kit, so this beacon is dropped before it reaches the notifier.
        Beacon otherBeacon = new Beacon.Builder().setId1("11111111-2222-3333-4444-555555555555").setId2("1").setId3("2")
                .setBeaconTypeCode(0xbeac).setDataFields(Arrays.asList(50L)).build();
        Kits.deliver("rangingData", new RangingData(Arrays.asList(kitBeacon, otherBeacon), frontDoor).toBundle());

        // Only one of the two delivered beacons survives the filter.
        assertEquals(1, ranged.size());
        assertEquals("Front door", ranged.get(0).getName());
        assertEquals("lobby", ranged.get(0).getAttributes().get("area"));
        assertEquals(Integer.valueOf(87), ranged.get(0).getBatteryLevel());
        assertEquals("b1", regions.get(0).getIdentifier());

        // Status uploads follow stop, so the server state is polled for up to 10 s.
        manager.stop();
        assertTrue(Kits.waitUntil(() -> Kits.serverState().contains("\"mac_address\":\"AA:BB:CC:DD:EE:FF\""), 10000));
        // The battery level is uploaded as a bare number, not as a string.
        assertTrue(Kits.serverState().contains("\"battery_level\":87"));
    }

    @Test
    public void statusSessionsReadBackFromTheirJson() throws Exception {
        // This row covers three string identifiers with a hardware address and no battery level.
        BeaconSession noBattery = statusRow("[\"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6\",\"1\",\"2\"]", "AA:BB:CC:DD:EE:FF", null);
        // This row covers two hexadecimal identifiers with a battery level and no hardware
        // address.
        BeaconSession twoIds = statusRow("[\"0x2f234454cf6d4a0fadf2\",\"0x000000000001\"]", null, 87);
        for (BeaconSession session : Arrays.asList(noBattery, twoIds)) {
            JSONObject json = session.toJSONObject();
            // Comparing the string forms before and after valueOf checks that nothing is lost or
            // changed by the round trip.
            assertEquals(json.toString(), BeaconSession.valueOf(new JSONObject(json.toString())).toJSONObject().toString());
        }
        BeaconSession restored = BeaconSession.valueOf(noBattery.toJSONObject());
        // Identifiers and hash code also survive valueOf applied directly to the JSONObject.
        assertEquals(noBattery.getIdentifiers(), restored.getIdentifiers());
        assertEquals(noBattery.getHashCode(), restored.getHashCode());
    }

    /** A session as the status kit stores it for a beacon seen now. */
    private static BeaconSession statusRow(String identifiers, String hardwareAddress, Integer batteryLevel) {
        // Both timestamps are the current time, and a null address or battery is stored as a null
        // column value.
        ContentValues row = new ContentValues();
        row.put("type_code", 0xbeac);
        row.put("identifiers", identifiers);
        row.put("hardware_address", hardwareAddress);
        row.put("first_detected_at", System.currentTimeMillis());
        row.put("last_detected_at", System.currentTimeMillis());
        row.put("battery_level", batteryLevel);
        return BeaconSession.valueOf(row);
    }
}
