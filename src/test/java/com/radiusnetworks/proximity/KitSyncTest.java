package com.radiusnetworks.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtelio.jonasapp.StandIn;
import com.radiusnetworks.proximity.model.Kit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * K2: a sync fills the kit from the kit server and calls didSync; the next manager starts from the
 * cached kit, which a 304 keeps; a refused sync calls didFailSync; a kit that failed to read is
 * fetched again by the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class KitSyncTest {
    private final List<String> syncs = new ArrayList<>();
    private final ProximityKitSyncNotifier notifier = new ProximityKitSyncNotifier() {
        @Override
        public void didSync() {
            syncs.add("didSync");
        }

        @Override
        public void didFailSync(Exception e) {
            syncs.add("didFailSync: " + e.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @After
    public void tearDown() {
        ProximityKitManager.clearSingleton();
    }

    @Test
    public void syncsCachesKeepsOn304AndReportsFailures() throws Exception {
        ProximityKitManager manager = Kits.manager(Kits.config());
        manager.setProximityKitSyncNotifier(notifier);
        manager.start();
        assertTrue(Kits.waitUntil(() -> syncs.size() == 1, 10000));
        assertEquals("didSync", syncs.get(0));
        Kit kit = manager.getKit();
        assertNotNull(kit);
        assertEquals(2, kit.getBeacons().size());
        assertEquals("Front door", kit.getBeacons().get(0).getName());
        assertEquals("g1", kit.getGeofences().get(0).getRequestId());
        assertEquals(Kits.BASE + "/kits/kit1/analytics", manager.kitConfig().getAnalyticsURL());

        // A new manager of the same kit starts from the cache; the server answers 304 and the kit stays.
        manager.stop();
        ProximityKitManager again = Kits.manager(Kits.config());
        again.setProximityKitSyncNotifier(notifier);
        again.start();
        Kit cached = again.getKit();
        assertEquals(2, cached.getBeacons().size());
        assertTrue(Kits.waitUntil(() -> syncs.size() == 2, 10000));
        assertEquals("didSync", syncs.get(1));
        assertSame(cached, again.getKit());

        Map<String, Object> wrongToken = Kits.config();
        wrongToken.put(KitConfig.CONFIG_API_TOKEN, "not-the-token");
        ProximityKitManager refused = Kits.manager(wrongToken);
        refused.setProximityKitSyncNotifier(notifier);
        refused.start();
        assertTrue(Kits.waitUntil(() -> syncs.size() == 3, 10000));
        assertEquals("didFailSync: Failed to sync with HTTP response code 401", syncs.get(2));
    }

    @Test
    public void aKitThatFailedToReadIsFetchedAgain() throws Exception {
        Kits.changeKit("{\"beacons\": [{\"identifier\": \"b3\", \"name\": \"Gate\", \"major\": \"gate\"}]}");
        ProximityKitManager manager = Kits.manager(Kits.config());
        manager.setProximityKitSyncNotifier(notifier);
        manager.start();
        assertTrue(Kits.waitUntil(() -> syncs.size() == 1, 10000));
        assertTrue(syncs.get(0), syncs.get(0).startsWith("didFailSync"));

        // The server's kit is unchanged, so the next sync reads it again instead of being told 304.
        manager.sync();
        assertTrue(Kits.waitUntil(() -> syncs.size() == 2, 10000));
        assertEquals(syncs.get(0), syncs.get(1));
        assertNull(manager.getKit());
    }
}
