package com.radiusnetworks.proximity.api;

/**
 * Receives a finished {@link KitApi} request on the main thread.
 */
public interface KitAsynchApiCallback {
    void requestComplete(KitApi api);
}
