/*
 * Gathers the fixed log and exception texts of the geofence package as static methods. The
 * package-private ones can be called only inside the geofence package, the public ones from
 * anywhere. Texts with arguments build their string on each call.
 */
package com.radiusnetworks.proximity.geofence;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Log and exception texts of the geofence classes.
 */
public final class StringResources {
    private StringResources() {
    }

    @NonNull
    static String start_geofence_manager() {
        return "Starting geofence manager";
    }

    @NonNull
    static String stop_geofence_manager() {
        return "Stopping geofence manager";
    }

    @NonNull
    static String geofences_action_stop() {
        return "Removing all monitored geofences";
    }

    @NonNull
    static String geofence_action_stop_successful() {
        return "Geofence manager stopped";
    }

    @NonNull
    static String geofences_action_remove_success(@NonNull String geofences) {
        return "Removed geofences: " + geofences;
    }

    @NonNull
    static String geofences_action_remove_fail(@NonNull GooglePlayAdapter adapter, int statusCode,
                                               @NonNull String geofences) {
        // The adapter turns the status code into its name, so the text depends on which Google
        // Play adapter is in use. Example: geofences "[a]" and status code 7 give "Failed to
        // remove geofences [a]: ", then that name, then " (code=7)".
        return "Failed to remove geofences " + geofences + ": " + adapter.getErrorType(statusCode)
            + " (code=" + statusCode + ")";
    }

    @NonNull
    static String geofences_action_add_success(@NonNull String geofences) {
        return "Added geofences: " + geofences;
    }

    @NonNull
    static String geofences_action_add_fail(@NonNull GooglePlayAdapter adapter, int statusCode,
                                            @NonNull String geofences) {
        // Same shape as the remove failure, but it reports a failed registration.
        return "Failed to add geofences " + geofences + ": " + adapter.getErrorType(statusCode)
            + " (code=" + statusCode + ")";
    }

    @NonNull
    static String geofence_event_received(@Nullable Intent intent) {
        // Concatenation prints a null intent as "null", so no null check is needed.
        return "Geofence event received: " + intent;
    }

    @NonNull
    public static String google_play_services_required() {
        return "Google Play services are required for geofences but are not available on this device";
    }

    @NonNull
    public static String google_play_services_dependency_missing() {
        return "Google Play services location is required for geofences but is missing from the app";
    }

    @NonNull
    public static String permissions_fine_location_error() {
        return "Geofences need the ACCESS_FINE_LOCATION permission";
    }

    @NonNull
    public static String geofence_manager_disconnected() {
        return "Geofence manager disconnected from Google Play services.";
    }

    @NonNull
    public static String connection_error_message(@NonNull String result) {
        // The result text is appended as given after the colon.
        return "Connection to Google Play services failed: " + result;
    }
}
