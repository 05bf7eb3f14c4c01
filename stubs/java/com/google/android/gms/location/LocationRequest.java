/*
 * Stand-in for the Google Play services location host (see LocationListener): the wanted update
 * rate; the fastest interval becomes the minimum time of Android's LocationManager updates.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority = 102;
    private long mInterval = 3600000L;
    private long mFastestInterval = 600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    long getFastestInterval() {
        return mFastestInterval;
    }
}
