package com.radiusnetworks.proximity;

import androidx.annotation.NonNull;

/**
 * Interface used to inform the callee when the ProximityKit Manager syncs with the cloud based portal.
 * This fires two kinds of events: Success Event, Failure Event with an exception. Either will fire,
 * but never both.
 *
 */
public interface ProximityKitSyncNotifier {

    /**
     * This is fired every time there is a successful sync with the cloud.
     */
    void didSync();

    /**
     * This is fired every time a sync fails. This could be related to lack of internet, firewall, or
     * something preventing the library from contacting the cloud.
     *
     * @param e The exception that occurred during the sync
     */
    void didFailSync(@NonNull final Exception e);

}
