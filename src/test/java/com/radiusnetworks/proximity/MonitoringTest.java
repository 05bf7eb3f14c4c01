/*
 * Feeds an enter and an exit for the kit's monitored region b1 through the Android Beacon
 * Library's intent handler and checks both outputs. The monitor notifier records the kit names,
 * and a local broadcast receiver records the state, the identifier and the region's area
 * attribute. After the two deliveries, both lists must hold exactly the expected entries in order.
 */
package com.radiusnetworks.proximity;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtelio.jonasapp.StandIn;

import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.MonitoringData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** K4: entering and leaving a monitored kit region reach the monitor notifier and are broadcast as RegionEvents. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @After
    public void tearDown() {
        ProximityKitManager.clearSingleton();
    }

    @Test
    public void enterAndExitReachTheNotifierAndTheBroadcasts() throws Exception {
        // The manager has already synced, so the kit's beacon regions are monitored before any
        // data is delivered.
        ProximityKitManager manager = Kits.startedWithBeacons();
        List<String> notified = new ArrayList<>();
        manager.setProximityKitMonitorNotifier(new ProximityKitMonitorNotifier() {
            @Override
            public void didEnterRegion(ProximityKitBeaconRegion region) {
                notified.add("enter " + region.getName());
            }

            @Override
            public void didExitRegion(ProximityKitBeaconRegion region) {
                notified.add("exit " + region.getName());
            }

            @Override
            public void didDetermineStateForRegion(int state, ProximityKitBeaconRegion region) {
                notified.add("state " + state + " " + region.getName());
            }
        });
        List<String> broadcasts = new ArrayList<>();
        // One receiver handles both actions, registered with LocalBroadcastManager so only
        // in-process broadcasts reach it.
        IntentFilter filter = new IntentFilter(RegionEvent.ACTION_REGION_ENTER);
        filter.addAction(RegionEvent.ACTION_REGION_EXIT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The RegionEvent is rebuilt from the intent's extras, and its triggering region
                // carries the kit attributes.
                RegionEvent event = RegionEvent.fromIntent(intent);
                broadcasts.add(event.getRegionState() + " " + event.getTriggeringRegion().getIdentifier()
                        + " " + event.getTriggeringRegion().getAttributes().get("area"));
            }
        }, filter);

        Region frontDoor = Kits.region(manager, "b1", true);
        // deliver idles the main looper, so the callbacks have run by the time it returns and the
        // assertions need no waiting.
        Kits.deliver("monitoringData", new MonitoringData(true, frontDoor).toBundle());
        Kits.deliver("monitoringData", new MonitoringData(false, frontDoor).toBundle());

        // Each state callback comes before its enter or exit, with 1 for inside and 0 for outside,
        // and the names come from the kit rather than the region id.
        assertEquals(Arrays.asList("state 1 Front door", "enter Front door", "state 0 Front door", "exit Front door"), notified);
        // Both broadcasts carry id b1 and the kit attribute area, whose value is lobby.
        assertEquals(Arrays.asList(RegionEvent.INSIDE + " b1 lobby", RegionEvent.OUTSIDE + " b1 lobby"), broadcasts);
    }
}
