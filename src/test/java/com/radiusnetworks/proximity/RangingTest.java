package com.radiusnetworks.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtelio.jonasapp.StandIn;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.RangingData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * K3: ranged beacons of the kit reach the range notifier with their kit name and attributes, others
 * are dropped; the kit names a status URL, so they are uploaded to it when the manager stops.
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

        Region frontDoor = Kits.region(manager, "b1", false);
        Beacon kitBeacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2")
                .setBeaconTypeCode(0xbeac).setDataFields(Arrays.asList(87L)).setBluetoothAddress("AA:BB:CC:DD:EE:FF").build();
        Beacon otherBeacon = new Beacon.Builder().setId1("11111111-2222-3333-4444-555555555555").setId2("1").setId3("2")
                .setBeaconTypeCode(0xbeac).setDataFields(Arrays.asList(50L)).build();
        Kits.deliver("rangingData", new RangingData(Arrays.asList(kitBeacon, otherBeacon), frontDoor).toBundle());

        assertEquals(1, ranged.size());
        assertEquals("Front door", ranged.get(0).getName());
        assertEquals("lobby", ranged.get(0).getAttributes().get("area"));
        assertEquals(Integer.valueOf(87), ranged.get(0).getBatteryLevel());
        assertEquals("b1", regions.get(0).getIdentifier());

        manager.stop();
        assertTrue(Kits.waitUntil(() -> Kits.serverState().contains("\"mac_address\":\"AA:BB:CC:DD:EE:FF\""), 10000));
        assertTrue(Kits.serverState().contains("\"battery_level\":87"));
    }
}
