/*
 * Adapts beacon and geofence monitoring callbacks into Analytics calls: region and geofence
 * entries open sessions, exits close them and start an upload, ranging results update beacon
 * sessions, and triggered events are stored. Each callback first writes a debug line through
 * Analytics.logd, which prints only while debug mode is on. Ranging goes through the overload that
 * stamps sightings with the current time.
 */
package com.radiusnetworks.proximity.analytics;

import androidx.annotation.NonNull;

import com.radiusnetworks.proximity.ProximityKitBeacon;
import com.radiusnetworks.proximity.ProximityKitBeaconRegion;
import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;

import java.util.Collection;

public class AnalyticsLogger implements AnalyticsGeofenceLogger {
	protected static final String TAG = "AnalyticsLogger";
	
	protected Analytics analytics;
	/**
	 * A per-object field, so it is null whenever a constructor runs and the guard in the
	 * constructor always passes.
	 */
	protected AnalyticsLogger instance;
	
	protected AnalyticsLogger() {
	}
	
	protected AnalyticsLogger(Analytics analytics) {
		if (instance == null) {
			instance = this;
			this.analytics = analytics;
		}
	}
	
	public void didEnterRegion(@NonNull ProximityKitBeaconRegion region) {
		logd(TAG, "didEnterRegion. " + region.toString());
		analytics.openSessionWithRegion(region);
	}
	
	public void didExitRegion(@NonNull ProximityKitBeaconRegion region) {
		logd(TAG, "didExitRegion. " + region.toString());
		analytics.closeSessionWithRegion(region);
	}

	public void didRangeBeaconsInRegion(@NonNull Collection<ProximityKitBeacon> beacons,
			@NonNull ProximityKitBeaconRegion region) {
		logd(TAG, "didRangeBeaconsInRegion. " + region.toString() + ".  beacons: " + beacons.size() + ": " + beacons.toString());
		// The overload without a timestamp records the sightings at the current time.
		analytics.updateSessionWithRegionAndBeacons(beacons, region);
	}

    @Override
    public void didEnterGeofence(ProximityKitGeofenceRegion region) {
        logd(TAG, "didEnterGeofence. " + region.toString());
        analytics.openSessionWithGeofence(region);
    }

    @Override
    public void didExitGeofence(ProximityKitGeofenceRegion region) {
        logd(TAG, "didExitGeofence. " + region.toString());
        analytics.closeSessionWithGeofence(region);
    }

	public void didTriggerAnalyticsEvent(String eventType, String eventData) {
		logd(TAG, "didTriggerAnalyticsEvent. " + eventType + "  " + eventData);
		analytics.addEvent(eventType, eventData);
	}
	
	/**
	 * Delegates to Analytics so the single static debug switch controls output here too.
	 */
	static void logd(String tag, String s){
		Analytics.logd(tag, s);
	}
}
