/*
 * Tests the kit's geofence from end to end on Robolectric's location shadow. The test grants fine
 * location, places the device outside the fence and starts a manager with geofences enabled. It
 * then moves the simulated location inside and later back outside, each time running
 * GeofenceService on the intent queued for it. The notifier records every callback in order, so
 * the final assertion checks both which callbacks ran and their sequence.
 */
package com.radiusnetworks.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galtelio.jonasapp.StandIn;
import com.radiusnetworks.proximity.geofence.GeofenceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * K5: the kit's geofence is registered with Google Play services; the device location crossing it
 * into and out of the fence reaches the geofence notifier through GeofenceService.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    /**
     * Robolectric's application, whose shadow holds the granted permissions and the queue of
     * started services that runGeofenceService reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the notifier in call order, and kept per test because JUnit builds a new instance
     * for each test.
     */
    private final List<String> notified = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @After
    public void tearDown() {
        ProximityKitManager.clearSingleton();
    }

    @Test
    public void crossingTheKitsFenceReachesTheNotifier() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(location(43.860, -79.329)); // about 1.4 km north of the club's fence

        ProximityKitManager manager = Kits.manager(Kits.config());
        // Geofences are enabled before the notifier is set and before start.
        manager.enableGeofences();
        manager.setProximityKitGeofenceNotifier(new ProximityKitGeofenceNotifier() {
            @Override
            public void didEnterGeofence(ProximityKitGeofenceRegion region) {
                notified.add("enter " + region.getName());
            }

            @Override
            public void didExitGeofence(ProximityKitGeofenceRegion region) {
                notified.add("exit " + region.getName());
            }

            @Override
            public void didDetermineStateForGeofence(int state, ProximityKitGeofenceRegion region) {
                notified.add("state " + state + " " + region.getIdentifier());
            }
        });
        manager.start();

        assertTrue(Kits.waitUntil(() -> {
            // The inside location is simulated again on each pass, so a fence registered after an
            // earlier pass still sees the crossing.
            locations.simulateLocation(location(43.8471, -79.3291)); // inside the 100 m fence
            return runGeofenceService();
        }, 10000));
        // Moving back to the starting point takes the device out of the fence.
        locations.simulateLocation(location(43.860, -79.329));
        assertTrue(Kits.waitUntil(this::runGeofenceService, 5000));

        // State 1 follows the entry and state 0 follows the exit; the state lines carry request id
        // g1, while enter and exit carry the name Club.
        assertEquals(Arrays.asList("enter Club", "state 1 g1", "exit Club", "state 0 g1"), notified);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each simulated fix carries the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs GeofenceService for the next intent Google Play services started it with, as Android would. */
    private boolean runGeofenceService() {
        // Takes the oldest queued service intent, and null means no service has started yet, so
        // the caller polls again.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        // Runs the IntentService on that intent on the calling thread rather than a worker thread.
        Robolectric.buildIntentService(GeofenceService.class, intent).create().handleIntent();
        // Idles the main looper so that notifier callbacks posted there run before the poll
        // reports success.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
