/*
 * Stand-in for the Google Play services host (play-services-base/-basement, whose client needs
 * the Play services app, which cannot be had here): the result of connecting a GoogleApiClient.
 * The stand-in host is always there, so connections succeed.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isSuccess() {
        return mErrorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mErrorCode + "}";
    }
}
