/*
 * Stand-in for the Google Play services host (see common/ConnectionResult): receives a
 * PendingResult's result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
