/*
 * Checks two parts of kit analytics. The first test takes a synced manager through an enter, a
 * ranging pass and an exit of the b1 region, using the Android Beacon Library's intent handler,
 * and logs a "check-in" event. It then polls the server state until the session and the event
 * appear, and polls the local Analytics store until nothing is left to upload. The second test
 * builds RegionSession objects from regions that have null identifiers and checks equals against
 * both sessions and regions.
 */
package com.radiusnetworks.proximity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtelio.jonasapp.StandIn;
import com.radiusnetworks.proximity.analytics.Analytics;
import com.radiusnetworks.proximity.analytics.gen.RegionSession;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.MonitoringData;
import org.altbeacon.beacon.service.RangingData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * K6: a region visit with its ranged beacon and an app event are stored, uploaded to the kit's
 * analytics URL with the kit's token and the common headers, and then marked uploaded (nothing is
 * left to upload). A region session matches a session or region on its UUID and major, missing
 * ones included.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Before
    public void setUp() throws Exception {
        // Resetting StandIn first undoes any kit change an earlier test made, so each test syncs
        // against the same seed kit.
        StandIn.reset();
    }

    @After
    public void tearDown() {
        // Clears the manager singleton after each test, as Kits.manager does before it builds one.
        ProximityKitManager.clearSingleton();
    }

    @Test
    public void sessionsAndEventsAreUploadedThenMarked() throws Exception {
        ProximityKitManager manager = Kits.startedWithBeacons();
        // These notifiers record nothing, because this test looks only at what reaches analytics.
        manager.setProximityKitMonitorNotifier(new ProximityKitMonitorNotifier() {
            @Override
            public void didEnterRegion(ProximityKitBeaconRegion region) {
            }

            @Override
            public void didExitRegion(ProximityKitBeaconRegion region) {
            }

            @Override
            public void didDetermineStateForRegion(int state, ProximityKitBeaconRegion region) {
            }
        });
        manager.setProximityKitRangeNotifier((beacons, region) -> { });

        // b1 is looked up among the monitored regions, and Kits.region throws AssertionError if
        // the sync did not create it.
        Region frontDoor = Kits.region(manager, "b1", true);
        // Its first identifier is the UUID that the server assertion below expects as region_uuid.
        Beacon beacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2")
                .setBeaconTypeCode(0xbeac).setDataFields(Arrays.asList(87L)).build();
        // Each deliver idles the main looper, so the enter callbacks have run before ranging
        // starts and the ranging callbacks before the exit.
        Kits.deliver("monitoringData", new MonitoringData(true, frontDoor).toBundle());
        Kits.deliver("rangingData", new RangingData(Collections.singletonList(beacon), frontDoor).toBundle());
        Kits.deliver("monitoringData", new MonitoringData(false, frontDoor).toBundle());
        Analytics analytics = Analytics.getInstanceForApplication(RuntimeEnvironment.getApplication());
        // The event is logged against region id b1 after the visit has ended.
        analytics.getAnalyticsLogger().didTriggerAnalyticsEvent("check-in", "b1");

        // Uploads run asynchronously, so the server state is polled for up to 10 s until all three
        // fragments are present at once: the region UUID, a first detection time and the event
        // type.
        assertTrue(Kits.waitUntil(() -> {
            String state = Kits.serverState();
            return state.contains("\"region_uuid\":\"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6\"")
                    && state.contains("\"first_detected_at\"") && state.contains("\"event_type\":\"check-in\"");
        }, 10000));
        assertFalse(Kits.serverState().contains("\"appId\":\"null\"")); // the common RN-* headers came along
        // Both lists must drain within 5 s after the server has the data.
        assertTrue(Kits.waitUntil(() -> analytics.getRegionSessionsToBeUploaded(System.currentTimeMillis()).isEmpty()
                && analytics.getEventsToBeUploaded(System.currentTimeMillis()).isEmpty(), 5000));
    }

    @Test
    public void regionSessionsMatchRegionsWithoutSomeIdentifiers() {
        Region everyBeacon = new Region("all", null, null, null);
        Region proShop = new Region("b2", Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), Identifier.fromInt(1), null);
        Region anyMajor = new Region("any", Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), null, null);
        RegionSession everywhere = new RegionSession(everyBeacon);
        RegionSession shop = new RegionSession(proShop);
        RegionSession club = new RegionSession(anyMajor);

        // A session equals another session built from the same region.
        assertTrue(everywhere.equals(new RegionSession(everyBeacon)));
        // proShop has a UUID and major 1, while everyBeacon has neither, so the two sessions
        // differ.
        assertFalse(shop.equals(everywhere));
        // A session can also be compared with a Region directly.
        assertTrue(everywhere.equals(everyBeacon));
        assertTrue(club.equals(anyMajor));
        // club's null major does not match proShop's major 1, and the next line checks the same
        // pair the other way round.
        assertFalse(club.equals(proShop));
        assertFalse(shop.equals(anyMajor));
        assertTrue(shop.equals(proShop));
    }
}
