/*
 * Registers and removes circular geofences through a GoogleApiClient bound to the Play Services
 * location API, and reports results as AdapterStatus values. Construction checks through
 * GoogleApiAvailability that Play Services is usable and builds the client without connecting it.
 * Each add or remove call connects on demand with a blocking call, converts the regions, submits
 * one request and blocks on its PendingResult, so callers must use a worker thread. Adds go
 * through a GeofencingRequest that fires an entry event for geofences the device is already
 * inside, and a shared ConnectionMonitor only logs connection changes.
 */
package com.radiusnetworks.proximity.geofence.v8;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;
import com.radiusnetworks.proximity.geofence.AdapterStatus;
import com.radiusnetworks.proximity.geofence.GooglePlayServicesException;
import com.radiusnetworks.proximity.geofence.StringResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * gms/location Google Play Services adapter.
 */
public class GooglePlayAdapter implements com.radiusnetworks.proximity.geofence.GooglePlayAdapter {

    @NonNull
    private static final String TAG = "GooglePlayAdapter-v8";

    /**
     * One listener instance is shared by every adapter; it holds no state and only logs, so
     * nothing leaks between clients.
     */
    @NonNull
    private static final ConnectionMonitor CONNECTION_LOGGER = new ConnectionMonitor();

    /**
     * Every add request hands this intent to the service, so all geofence transitions arrive
     * through it.
     */
    @NonNull
    private final PendingIntent geofenceIntent;

    /**
     * Left disconnected after construction; add and remove connect it when isConnected is false.
     */
    @NonNull
    private final GoogleApiClient apiClient;

    /**
     * Get an SDK specific {@code ConnectionResult} wrapper.
     *
     * @param connectionResult
     * @return Adapter status.
     */
    @NonNull
    private static AdapterStatus fromConn(@NonNull final ConnectionResult connectionResult) {
        // Reads the wrapped result's code and success flag on every call instead of storing them.
        return new AdapterStatus() {
            @Override
            public int getStatusCode() {
                return connectionResult.getErrorCode();
            }

            @Override
            public boolean isSuccess() {
                return connectionResult.isSuccess();
            }
        };
    }

    /**
     * Get an SDK specific {@code Status} wrapper.
     *
     * @param status
     * @return Adapter status.
     */
    @NonNull
    private static AdapterStatus fromStatus(@NonNull final Status status) {
        // Wraps a service Status; its code can be named by getErrorType.
        return new AdapterStatus() {
            @Override
            public int getStatusCode() {
                return status.getStatusCode();
            }

            @Override
            public boolean isSuccess() {
                return status.isSuccess();
            }
        };
    }

    /**
     * Verify Google Play Services is available and the dependency is present.
     *
     * @param context
     * @throws GooglePlayServicesException
     */
    private static void verifyGooglePlayService(@NonNull final Context context)
            throws GooglePlayServicesException {
        try {
            final int resultCode =
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // Any availability result other than SUCCESS becomes the required-services exception.
            if (resultCode != ConnectionResult.SUCCESS) {
                throw new GooglePlayServicesException(
                        StringResources.google_play_services_required());
            }
        } catch (NoClassDefFoundError ignored) {
            throw new GooglePlayServicesException(
                    StringResources.google_play_services_dependency_missing());
        }
    }

    /**
     * Constructs a new GooglePlayAdapter with version specific dependencies.
     * Acquire an instance of a GoogleApiClient for management.
     *
     * @param context        Application context.
     * @param geofenceIntent A generic pending intent for all geofence callbacks.
     * @throws GooglePlayServicesException
     */
    @SuppressWarnings("deprecation")
    public GooglePlayAdapter(@NonNull final Context context,
                             @NonNull final PendingIntent geofenceIntent)
            throws GooglePlayServicesException {

        // The application context keeps the long-lived client from holding on to the caller's
        // context.
        final Context applicationContext = context.getApplicationContext();
        // Checked before any field is assigned, so an unusable Play Services install stops
        // construction before a client exists.
        verifyGooglePlayService(applicationContext);

        this.geofenceIntent = geofenceIntent;
        // Building registers the location API and the shared monitor; no connection is made until
        // the first add or remove.
        this.apiClient = new GoogleApiClient.Builder(applicationContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(CONNECTION_LOGGER)
                .addOnConnectionFailedListener(CONNECTION_LOGGER)
                .build();
    }

    @NonNull
    private static Geofence asGeofence(@NonNull final ProximityKitGeofenceRegion region) {
        // Each region becomes a never-expiring circle that reports both entry and exit under its
        // request ID, which removal later matches. A null radius throws NullPointerException from
        // floatValue, uncaught here.
        return new Geofence.Builder()
                .setRequestId(region.getRequestId())
                .setTransitionTypes(
                        Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(
                        region.getLatitude(),
                        region.getLongitude(),
                        region.getRadius().floatValue())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    /**
     * The permission annotation is a lint contract; if fine location is denied at run time, the
     * resulting SecurityException is caught below and reported as GENERIC_ERROR.
     */
    @NonNull
    @WorkerThread
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    @Override
    public AdapterStatus addGeofences(@NonNull final Context context,
                                      @NonNull final Collection<ProximityKitGeofenceRegion> regions) {

        // Empty input returns success without connecting or contacting the service.
        if (regions.isEmpty()) {
            return AdapterStatus.SUCCESS_STATUS;
        }

        if (!apiClient.isConnected()) {
            // blockingConnect holds this thread until the attempt completes, hence the
            // worker-thread requirement; a failure returns a ConnectionResult code rather than a
            // geofence code.
            final ConnectionResult result = apiClient.blockingConnect();
            if (!result.isSuccess()) {
                return fromConn(result);
            }
        }

        final List<Geofence> geofences = new ArrayList<>();
        for (final ProximityKitGeofenceRegion geofence : regions) {
            geofences.add(asGeofence(geofence));
        }

        AdapterStatus status;

        try {

            // INITIAL_TRIGGER_ENTER makes the service send an enter transition right away for any
            // geofence that already contains the device, instead of waiting for a later crossing.
            final GeofencingRequest request = new GeofencingRequest.Builder()
                    .addGeofences(geofences)
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .build();

            final PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(
                    apiClient,
                    request,
                    geofenceIntent);

            // await blocks until the service replies with a geofencing status.
            status = fromStatus(result.await());

        } catch (final IllegalStateException e) {
            Log.e(TAG, "Add geofences failed", e);
            status = AdapterStatus.GENERIC_ERROR;
        } catch (final SecurityException unlikely) {
            Log.e(TAG, StringResources.permissions_fine_location_error(), unlikely);
            status = AdapterStatus.GENERIC_ERROR;
        }

        return status;
    }

    @Override
    @NonNull
    public String getErrorType(int errorCode) {
        // Every code, geofence-specific or common, is named by the library lookup.
        return GeofenceStatusCodes.getStatusCodeString(errorCode);
    }

    @Override
    @NonNull
    @WorkerThread
    public AdapterStatus removeGeofences(@NonNull final Collection<ProximityKitGeofenceRegion> regions) {

        if (regions.isEmpty()) {
            return AdapterStatus.SUCCESS_STATUS;
        }

        // Same lazy blocking connect as addGeofences, returning the ConnectionResult code on
        // failure.
        if (!apiClient.isConnected()) {
            final ConnectionResult result = apiClient.blockingConnect();
            if (!result.isSuccess()) {
                return fromConn(result);
            }
        }

        // Only request IDs are sent, so a region must carry the same ID it was added with to be
        // removed.
        final ArrayList<String> ids = new ArrayList<>();
        for (final ProximityKitGeofenceRegion region : regions) {
            ids.add(region.getRequestId());
        }

        AdapterStatus status;

        try {
            final PendingResult<Status> remResult =
                    LocationServices.GeofencingApi.removeGeofences(apiClient, ids);

            status = fromStatus(remResult.await());
        } catch (final IllegalStateException e) {
            Log.e(TAG, "Remove geofences failed", e);
            status = AdapterStatus.GENERIC_ERROR;
        } catch (final SecurityException unlikely) {
            Log.e(TAG, StringResources.permissions_fine_location_error(), unlikely);
            status = AdapterStatus.GENERIC_ERROR;
        }

        return status;
    }

    /**
     * Logs connection events from the client; onConnected is empty because callers check
     * blockingConnect's result themselves.
     */
    private static class ConnectionMonitor
            implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        @Override
        @MainThread
        public void onConnected(@Nullable final Bundle bundle) {
            // Do nothing
        }

        @Override
        @MainThread
        public void onConnectionSuspended(final int cause) {

            final String causeText;

            // Two known causes get text and any other value is logged as unknown; each text begins
            // with a space since it is appended directly after the disconnected message.
            switch (cause) {
                case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST:
                    causeText = " A peer device connection was lost.";
                    break;
                case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED:
                    causeText = " The service has been killed.";
                    break;
                default:
                    causeText = " Unknown cause";
                    break;
            }

            Log.i(TAG,
                    "code=" + cause + ' ' +
                            StringResources.geofence_manager_disconnected() + causeText);
        }

        @Override
        @MainThread
        public void onConnectionFailed(@NonNull final ConnectionResult result) {
            // Only logs the failure; callers see it separately through the ConnectionResult that
            // blockingConnect returns.
            Log.e(TAG, StringResources.connection_error_message(result.toString()));
        }
    }
}
