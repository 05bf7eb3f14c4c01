/*
 * Registers and unregisters circular geofences with the Google Play Services location API through
 * a GoogleApiClient, and reports each outcome as an AdapterStatus. The constructor checks that
 * Play Services is usable, then builds the client without connecting it. addGeofences and
 * removeGeofences connect on first use with a blocking call, convert the regions, and block again
 * on the returned PendingResult, so both must run off the main thread. Connection failures,
 * service statuses and caught exceptions are all mapped to AdapterStatus values, and a shared
 * ConnectionMonitor only logs connection events.
 */
package com.radiusnetworks.proximity.geofence.v5;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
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
    private static final String TAG = "GooglePlayAdapter-v5";

    /**
     * One stateless instance serves every adapter as both connection and failure listener; it only
     * writes to the log, so sharing it carries no state between clients.
     */
    @NonNull
    private static final ConnectionMonitor CONNECTION_LOGGER = new ConnectionMonitor();

    /**
     * Passed with every add request, so transitions for all registered geofences are delivered
     * through this one intent.
     */
    @NonNull
    private final PendingIntent geofenceIntent;

    /**
     * Built in the constructor but left disconnected; each add or remove call connects it when
     * isConnected reports false.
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
        // The anonymous wrapper keeps the result and reads its code and success flag on each call
        // rather than storing them.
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
        // Same wrapping as fromConn, but the code is a service status code, which getErrorType can
        // turn into a name.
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
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            // Any availability code other than SUCCESS is reported as the required-services error.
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

        // Only the application context is used, so the long-lived client does not keep the
        // caller's context reachable.
        final Context applicationContext = context.getApplicationContext();
        // Runs before any field is set, so a failed check throws out of the constructor and no
        // client is built.
        verifyGooglePlayService(applicationContext);

        this.geofenceIntent = geofenceIntent;
        // Registers the location API and the shared monitor but does not connect; connecting waits
        // for the first add or remove.
        this.apiClient = new GoogleApiClient.Builder(applicationContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(CONNECTION_LOGGER)
                .addOnConnectionFailedListener(CONNECTION_LOGGER)
                .build();
    }

    @NonNull
    private static Geofence asGeofence(@NonNull final ProximityKitGeofenceRegion region) {
        // Each region becomes a circle that fires on both entry and exit and never expires, so it
        // stays registered until removed by the same request ID. A null radius would throw
        // NullPointerException from floatValue, which is not caught here.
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

    @NonNull
    @WorkerThread
    @Override
    public AdapterStatus addGeofences(@NonNull final Context context,
                                      @NonNull final Collection<ProximityKitGeofenceRegion> regions) {

        // An empty collection succeeds at once without connecting the client or calling the
        // service.
        if (regions.isEmpty()) {
            return AdapterStatus.SUCCESS_STATUS;
        }

        if (!apiClient.isConnected()) {
            // blockingConnect holds the calling thread until the attempt finishes, which is why
            // this method is marked for worker threads.
            final ConnectionResult result = apiClient.blockingConnect();
            if (!result.isSuccess()) {
                // On failure the status carries a ConnectionResult error code, not a geofence
                // status code.
                return fromConn(result);
            }
        }

        final List<Geofence> geofences = new ArrayList<>();
        for (final ProximityKitGeofenceRegion geofence : regions) {
            geofences.add(asGeofence(geofence));
        }

        AdapterStatus status;

        try {
            final PendingResult<Status> addResult = LocationServices.GeofencingApi.addGeofences(
                    apiClient,
                    geofences,
                    geofenceIntent);

            // await blocks until the service answers; the resulting code is a geofencing status
            // that getErrorType can name.
            status = fromStatus(addResult.await());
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
        final String name;

        // Three geofence-specific codes get their constant names here; any other code falls
        // through to the library lookup in the default branch.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                name = "GEOFENCE_NOT_AVAILABLE";
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                name = "GEOFENCE_TOO_MANY_GEOFENCES";
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                name = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
                break;
            default:
                name = GeofenceStatusCodes.getStatusCodeString(errorCode);
                break;
        }

        return name;
    }

    @Override
    @NonNull
    @WorkerThread
    public AdapterStatus removeGeofences(@NonNull final Collection<ProximityKitGeofenceRegion> regions) {

        if (regions.isEmpty()) {
            return AdapterStatus.SUCCESS_STATUS;
        }

        // Same on-demand blocking connect as addGeofences; a failed connection returns its
        // ConnectionResult code.
        if (!apiClient.isConnected()) {
            final ConnectionResult result = apiClient.blockingConnect();
            if (!result.isSuccess()) {
                return fromConn(result);
            }
        }

        // Removal matches on request ID alone, so each region must carry the ID it was added with.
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
     * Receives the client's connection events and only logs them; onConnected does nothing because
     * callers check blockingConnect's result directly.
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

            // Maps the two known suspension causes to text and logs any other value as unknown;
            // each text starts with a space because it is appended straight after the disconnected
            // message.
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
            // Only logs; callers learn of the failure from the ConnectionResult returned by
            // blockingConnect.
            Log.e(TAG, StringResources.connection_error_message(result.toString()));
        }
    }
}
