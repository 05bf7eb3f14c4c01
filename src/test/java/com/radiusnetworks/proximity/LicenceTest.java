/*
 * Checks that LicenseManager reports not licensed at every step of a manager's life: after
 * creation, after a successful sync, after a partner id is set and after a restart. The sync still
 * succeeds and its kit config reaches the licence's configuration. A beacon data request fails
 * with the library's message, and no data notifier is set.
 */
package com.radiusnetworks.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtelio.jonasapp.StandIn;
import com.radiusnetworks.proximity.licensing.LicenseManager;

import org.altbeacon.beacon.AltBeacon;
import org.altbeacon.beacon.Beacon;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * K8: the licence stays refused through configuration, sync, a partner id and a restart, without an
 * exception; beacon data (the feature tied to it) stays off while the sync, which is not tied to it, runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @After
    public void tearDown() {
        ProximityKitManager.clearSingleton();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void licenceStaysRefusedAndOnlyWhatItGrantsStaysOff() throws Exception {
        ProximityKitManager manager = Kits.manager(Kits.config());
        // The licence manager comes from the beacon manager, not from the kit manager.
        LicenseManager licence = manager.getBeaconManager().getLicenseManager();
        assertFalse(licence.isLicensed());

        List<Boolean> synced = new ArrayList<>();
        manager.setProximityKitSyncNotifier(new ProximityKitSyncNotifier() {
            @Override
            public void didSync() {
                synced.add(true);
            }

            @Override
            public void didFailSync(Exception e) {
                synced.add(false);
            }
        });
        manager.start();
        // The first callback settles the result: true is recorded by didSync and false by
        // didFailSync.
        assertTrue(Kits.waitUntil(() -> !synced.isEmpty(), 10000));
        assertTrue(synced.get(0));
        assertNotNull(manager.getKit());
        // The licence sees the synced kit config, whose analytics URL is KIT_URL followed by
        // /analytics.
        assertEquals(Kits.BASE + "/kits/kit1/analytics",
                licence.getConfiguration().getKitConfig().getAnalyticsURL());
        assertFalse(licence.isLicensed());

        manager.setPartnerIdentifier("partner-1");
        assertFalse(licence.isLicensed());
        manager.restart();
        // The licence manager is fetched again after restart instead of reusing the earlier
        // reference, so a replaced instance is checked too.
        assertFalse(manager.getBeaconManager().getLicenseManager().isLicensed());

        List<String> data = new ArrayList<>();
        Beacon beacon = new AltBeacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2("1").setId3("2").build();
        // The callback records the error message when no data arrives, and "data" otherwise.
        beacon.requestData((b, beaconData, e) -> data.add(beaconData == null ? e.getMessage() : "data"));
        assertTrue(Kits.waitUntil(() -> !data.isEmpty(), 2000));
        // The request fails with the library's message about a missing beacon data service, not
        // with a licence error.
        assertEquals("You need to configure a beacon data service to use this feature.", data.get(0));
        assertNull(manager.getBeaconManager().getDataNotifier());
    }
}
