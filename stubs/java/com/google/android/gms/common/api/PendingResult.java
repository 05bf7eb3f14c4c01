/*
 * Stand-in for the Google Play services host (see common/ConnectionResult): the stand-in host
 * answers at once, so a PendingResult already holds its result; await returns it and
 * setResultCallback hands it over on the calling thread.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
