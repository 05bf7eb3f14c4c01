/*
 * Tracks the device location through Google Play services and answers whether the latest fix lies
 * inside circular or polygonal geofences. One shared instance builds a GoogleApiClient from the
 * app context. startUpdatingLocation connects it, onConnected checks location settings, and
 * onResult either reads the last known location and starts periodic updates or, when settings need
 * changing, shows the system resolution dialog on the activity given to setActivity. The activity
 * must pass the dialog's result back through handleUserResponseFromLocationServicesPrompt, which
 * on RESULT_OK continues the same way. Every geofence check reads _lastLocation, which
 * onLocationChanged overwrites on each update.
 */
package com.galtelio.jonasapp.memberapp.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.memberapp.Model.CircularGeofence;
import com.galtelio.jonasapp.memberapp.Model.PolygonalGeofence;
import com.galtelio.jonasapp.shared.Managers.AppManager;

public class CustomLocationManager implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult> {

    private Context _context;

    // shared instance
    private static CustomLocationManager _sharedManager = new CustomLocationManager();
    /**
     * The instance is created when the class is initialized, so AppManager's context must already
     * be available then; otherwise no API client is ever built, because initGoogleApi runs only
     * from the constructor.
     */
    public static CustomLocationManager getInstance() { return _sharedManager; }

    // CONSTANTS
    public static final int REQUEST_CHECK_SETTINGS = 999;
    /**
     * Milliseconds, as LocationRequest expects: updates are wanted about once a second and
     * accepted no more often than every 900 ms.
     */
    private final int UPDATE_INTERVAL = 1000;
    private final int FASTEST_INTERVAL = 900;

    /**
     * Null until a settings check succeeds with a known location or the first update arrives; read
     * by every geofence check.
     */
    private Location _lastLocation;
    private GoogleApiClient _googleApiClient;
    private LocationRequest _locationRequest;

    /**
     * Keeps the settings dialog from being shown again while one is pending. It is cleared once
     * the dialog starts and set back after handleUserResponseFromLocationServicesPrompt runs,
     * whatever the result code.
     */
    private boolean displayLocationServicesPrompt = true;

    private Activity _activity;
    /**
     * Must be set before a RESOLUTION_REQUIRED settings result arrives, since the resolution
     * dialog is started from this activity.
     */
    public void setActivity(Activity activity) { this._activity = activity; }

    private static final String TAG = MainActivity.class.getSimpleName();

    private CustomLocationManager()
    {
        // Only the client is built here; nothing connects until startUpdatingLocation is called.
        _context = AppManager.getAppContext();
        initGoogleApi();
    }

    // ray casting: toggles on each polygon edge crossed by a ray from the user location
    private boolean checkUserLocationIfWithinPolygonalGeofence(Location userLocation,
                                                               LatLng[] geofenceLocationCoordinates,
                                                               Integer geofenceLocationCoordinatesCount)
    {
        int i, j;
        boolean locationIsWithinPolygonalGeofence = false;
        // no fix yet: outside
        if (userLocation == null) { return false; }
        // j trails i by one vertex and starts at the last one, so each pass tests the edge from
        // vertex j to vertex i, including the closing edge. A count of zero skips the loop and
        // yields false; the count must not exceed the array length.
        for (i= 0, j = geofenceLocationCoordinatesCount - 1; i < geofenceLocationCoordinatesCount; j = i++)
        {
            // An edge counts only if it straddles the user's longitude, which also guarantees its
            // two longitudes differ, so the division is well defined. The second test asks whether
            // the edge meets that meridian at a higher latitude than the user. Example with
            // (lat,lng) corners (0,0),(0,2),(2,2),(2,0) and user (1,1): only two edges straddle
            // longitude 1. One meets it at latitude 0, below the user; the other at latitude 2,
            // above. One toggle gives true.
            if ((geofenceLocationCoordinates[i].longitude > userLocation.getLongitude()) != (geofenceLocationCoordinates[j].longitude > userLocation.getLongitude()) &&
                    userLocation.getLatitude() < (geofenceLocationCoordinates[j].latitude - geofenceLocationCoordinates[i].latitude) * (userLocation.getLongitude() - geofenceLocationCoordinates[i].longitude) / (geofenceLocationCoordinates[j].longitude - geofenceLocationCoordinates[i].longitude) + geofenceLocationCoordinates[i].latitude)
            {
                locationIsWithinPolygonalGeofence = !locationIsWithinPolygonalGeofence;
            }
        }
        return locationIsWithinPolygonalGeofence;
    }

    /**
     * Builds the high-accuracy request that startLocationUpdates later reuses, then asks Play
     * services whether current device settings satisfy it. No location is read here; the answer
     * arrives asynchronously in onResult.
     */
    private void getLastKnownLocation()
    {
        _locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(_locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                _googleApiClient, builder.build());

        result.setResultCallback(this);
    }

    /**
     * Takes the settings dialog's result code. On RESULT_OK it reads the last known location and
     * starts updates, as onResult does on SUCCESS; any other code leaves updates unstarted.
     */
    public void handleUserResponseFromLocationServicesPrompt(int resultCode)
    {
        switch (resultCode) {
            case Activity.RESULT_OK:
                _lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                        _googleApiClient);

                if (_lastLocation != null)
                {
                    Log.d(TAG, "handleUserResponseFromLocationServicesPrompt _lastLocation.getLatitude():" + _lastLocation.getLatitude() + "|_lastLocation.getLongitude():" + _lastLocation.getLongitude() + "|");
                }
                else
                {
                    Log.d(TAG, "handleUserResponseFromLocationServicesPrompt _lastLocation null");
                }

                startLocationUpdates();
                break;
        }
        // Reset for every result code so a later settings check may prompt again.
        displayLocationServicesPrompt = true;
    }

    private void initGoogleApi()
    {
        // Without a context no client is built and _googleApiClient stays null.
        if (_context == null) { return; }

        if (_googleApiClient == null) {
            _googleApiClient = new GoogleApiClient.Builder(_context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Uses _lastLocation, which stays null until a fix arrives (or while the last known location
     * is unavailable); without one the user counts as outside every geofence.
     */
    public boolean isUserLocationWithinACircularGeofence(CircularGeofence circularGeofence)
    {
        Location geofenceLocation = circularGeofence.getLocation();
        Location userLocation = _lastLocation;
        double geofenceRadius = circularGeofence.getRadius();

        // distanceTo gives metres, and a fix exactly on the radius counts as inside: radius 50 and
        // distance 50.0 return true.
        if (userLocation != null && userLocation.distanceTo(geofenceLocation) <= geofenceRadius)
        {
            // user is within a circular geofence
            return true;
        }
        return false;
    }

    public boolean isUserLocationWithinOneOfCircularGeofences(CircularGeofence[] circularGeofencesArray)
    {
        // Returns at the first geofence that contains the fix; an empty array returns false.
        for (CircularGeofence circularGeofence : circularGeofencesArray)
        {
            Location geofenceLocation = circularGeofence.getLocation();
            Location userLocation = _lastLocation;
            double geofenceRadius = circularGeofence.getRadius();

            if (userLocation != null && userLocation.distanceTo(geofenceLocation) <= geofenceRadius)
            {
                // user is within one of the geofenceLocations
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a fixed four-vertex polygon and runs the ray-casting check against the current fix.
     */
    public boolean isUserLocationWithinPolygonalGeofence_Test()
    {
        Location userLocation = _lastLocation;
        Integer geofenceLocationCoordinatesListCount = 4;
        LatLng[] geofenceLocationCoordinates = new LatLng[geofenceLocationCoordinatesListCount];
        geofenceLocationCoordinates[0] = new LatLng(43.84729, -79.32943);
        geofenceLocationCoordinates[1] = new LatLng(43.84707, -79.32952);
        geofenceLocationCoordinates[2] = new LatLng(43.84669, -79.32792);
        geofenceLocationCoordinates[3] = new LatLng(43.84691, -79.32783);

        return checkUserLocationIfWithinPolygonalGeofence(userLocation, geofenceLocationCoordinates, geofenceLocationCoordinatesListCount);
    }

    public boolean isUserLocationWithinPolygonalGeofence(PolygonalGeofence polygonalGeofence)
    {
        // check to see user is within a polygonal geofence
        return checkUserLocationIfWithinPolygonalGeofence(_lastLocation, polygonalGeofence.getLocationCoordinates(), polygonalGeofence.getLocationCoordinatesCount());
    }

    public boolean isUserLocationWithinPolygonalGeofences(PolygonalGeofence[] polygonalGeofencesArray)
    {
        // Stops at the first polygon containing the fix; an empty array returns false.
        for (PolygonalGeofence polygonalGeofence : polygonalGeofencesArray)
        {
            boolean locationIsWithinPolygonalGeofence = checkUserLocationIfWithinPolygonalGeofence(_lastLocation, polygonalGeofence.getLocationCoordinates(), polygonalGeofence.getLocationCoordinatesCount());
            if (locationIsWithinPolygonalGeofence)
            {
                // user is within one of the polygonal geofences
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the request built in getLastKnownLocation, so it must run only after that; updates
     * arrive in onLocationChanged.
     */
    private void startLocationUpdates()
    {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                _googleApiClient, _locationRequest, this);
    }

    /**
     * Starts the asynchronous chain: a successful connection leads to onConnected.
     */
    public void startUpdatingLocation()
    {
        _googleApiClient.connect();
    }

    /**
     * _lastLocation is not cleared, so geofence checks keep using the final fix.
     */
    public void stopUpdatingLocation()
    {
        _googleApiClient.disconnect();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged location.getLatitude():" + location.getLatitude() + "|location.getLongitude():" + location.getLongitude() + "|");

        _lastLocation = location;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        // Every connection, including one after stopUpdatingLocation, repeats the settings check
        // before updates start.
        getLastKnownLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Status codes other than these two cases do nothing, leaving updates unstarted.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied.
                // You can initialize location requests here.

                _lastLocation = LocationServices.FusedLocationApi
                        .getLastLocation(_googleApiClient);

                if (_lastLocation != null)
                {
                    Log.d(TAG, "onResult _lastLocation.getLatitude():" + _lastLocation.getLatitude() + "|_lastLocation.getLongitude():" + _lastLocation.getLongitude() + "|");
                }
                else
                {
                    Log.d(TAG, "onResult _lastLocation null");
                }

                startLocationUpdates();

                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied.
                // But could be fixed by showing the user a dialog.
                if (displayLocationServicesPrompt)
                {
                    // The result arrives in the activity's onActivityResult under
                    // REQUEST_CHECK_SETTINGS. If the intent cannot be sent, the flag stays true so
                    // the next settings result may try again.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        status.startResolutionForResult(
                                _activity,
                                REQUEST_CHECK_SETTINGS);

                        displayLocationServicesPrompt = false;

                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
