/*
 * Stand-in for the Google Play services host (see common/ConnectionResult): what a PendingResult
 * delivers.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
