/*
 * Checks the location flow on the real main screen: with location off the app sends the member to
 * the settings screen, and after a fix arrives the singleton CustomLocationManager answers circle
 * and polygon checks. Robolectric's shadow LocationManager is used to switch providers and feed
 * locations. The singleton the test reads is the fresh one MemberFlow.toMain() puts in place, so
 * no fix from an earlier test carries over.
 */
package com.galtelio.jonasapp.memberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.memberapp.Managers.CustomLocationManager;
import com.galtelio.jonasapp.memberapp.Model.CircularGeofence;
import com.galtelio.jonasapp.memberapp.Model.PolygonalGeofence;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** M9 CustomLocationManager, started by the main screen, takes the device's location and answers the circle and polygon checks. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Test
    public void deviceLocationInsideAndOutsideACircleAndAPolygon() throws Exception {
        // Granted before sign-in, so the main screen can register for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so the app finds location turned off.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = MemberFlow.signedIn().get();

        // location is off: the location settings prompt; the member turns location on
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, prompt.intent.getAction());
        // The request code is how the activity's result reaches CustomLocationManager.
        assertEquals(CustomLocationManager.REQUEST_CHECK_SETTINGS, prompt.requestCode);
        // GPS is enabled before the result is delivered, so the app sees location on when it
        // handles the result.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, null);

        CircularGeofence clubhouse = new CircularGeofence(at(43.847, -79.329), 100);
        PolygonalGeofence range = new PolygonalGeofence(new LatLng[]{new LatLng(43.84729, -79.32943),
                new LatLng(43.84707, -79.32952), new LatLng(43.84669, -79.32792), new LatLng(43.84691, -79.32783)});
        CustomLocationManager locations = CustomLocationManager.getInstance();

        // connected, but no fix has come yet: outside every fence
        assertFalse(locations.isUserLocationWithinOneOfCircularGeofences(new CircularGeofence[]{clubhouse}));
        assertFalse(locations.isUserLocationWithinPolygonalGeofences(new PolygonalGeofence[]{range}));

        // This point lies about 1 m north and 26 m west of the circle's centre, well within radius
        // 100, and sits between the polygon's corners.
        shadowOf(device).simulateLocation(at(43.84699, -79.32868));
        Screens.waitFor(100);
        assertTrue(locations.isUserLocationWithinACircularGeofence(clubhouse));
        assertTrue(locations.isUserLocationWithinPolygonalGeofence(range));

        // A second fix that comes sooner could be ignored, leaving the first position in place.
        Screens.waitFor(1000); // updates come at most every 900 ms
        // This point is about 0.001 degrees, or roughly 111 m, north of the centre, so it falls
        // outside radius 100. It is also north of the polygon's top corner at 43.84729.
        shadowOf(device).simulateLocation(at(43.8480, -79.3290));
        Screens.waitFor(100);
        assertFalse(locations.isUserLocationWithinACircularGeofence(clubhouse));
        assertFalse(locations.isUserLocationWithinPolygonalGeofence(range));
    }

    /**
     * Stamps the fix with the current wall clock and elapsed-realtime clock so it reads as a fresh
     * GPS location.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
