/*
 * Stand-in for the Google Play services location host (play-services-location, whose client needs
 * the Play services app, which cannot be had here): receives the fused location updates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
