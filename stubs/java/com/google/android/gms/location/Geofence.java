/*
 * Stand-in for the Google Play services location host (see LocationListener): a circular
 * geofence and its builder, as the callers build it.
 */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String mRequestId;
        private int mTransitionTypes;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /** The stand-in host keeps a geofence until it is removed. */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /**
         * Builds without any checks, unlike Play services, whose build throws when the request id,
         * transition types or circular region is not set.
         */
        public Geofence build() {
            return new CircularRegion(mRequestId, mTransitionTypes, mLatitude, mLongitude, mRadius);
        }
    }

    /** What the stand-in host keeps of a geofence. */
    final class CircularRegion implements Geofence {
        final String requestId;
        final int transitionTypes;
        final double latitude;
        final double longitude;
        final float radius;

        CircularRegion(String requestId, int transitionTypes, double latitude, double longitude, float radius) {
            this.requestId = requestId;
            this.transitionTypes = transitionTypes;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "Geofence[" + requestId + " (" + latitude + ", " + longitude + ") " + radius + " m]";
        }
    }
}
