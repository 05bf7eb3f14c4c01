package com.radiusnetworks.proximity;

/**
 * A sync with the Proximity Kit server that did not give a kit.
 */
public class ProximityKitSyncException extends Exception {
    public ProximityKitSyncException(String message) {
        super(message);
    }
}
