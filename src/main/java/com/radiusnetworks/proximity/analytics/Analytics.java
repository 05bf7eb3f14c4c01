/*
 * Records beacon-region sessions, per-beacon sightings, geofence sessions and named events into a
 * local database, and marks them uploaded once a server post succeeds. A single process-wide
 * instance owns one AnalyticsDatabase, one AnalyticsUploader and one AnalyticsLogger; the logger's
 * callbacks open, update and close sessions here. Closing a session or adding an event starts an
 * upload right away. Readers fetch a batch with a cutoff time, and markSessionsAndEventsUploaded
 * should then get the same cutoff so it stamps the same rows.
 */
package com.radiusnetworks.proximity.analytics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.radiusnetworks.proximity.ProximityKitBeacon;
import com.radiusnetworks.proximity.ProximityKitBeaconRegion;
import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;
import com.radiusnetworks.proximity.analytics.gen.BeaconSession;
import com.radiusnetworks.proximity.analytics.gen.Event;
import com.radiusnetworks.proximity.analytics.gen.GeoRegionSession;
import com.radiusnetworks.proximity.analytics.gen.RegionSession;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Analytics {
	private static final String TAG = "Analytics";
	
	/**
	 * Volatile so that a thread skipping the lock in getInstanceForApplication sees a fully built
	 * instance.
	 */
	@VisibleForTesting
	@Nullable
	static volatile Analytics instance = null;
	
	@NonNull
	private static final Object lock = new Object();
	
	@NonNull
	@VisibleForTesting
	AnalyticsDatabase db;
	
	@NonNull
	@VisibleForTesting
	AnalyticsUploader uploader;

    @NonNull
    @VisibleForTesting
    AnalyticsLogger logger;
	
	/**
	 * Process-wide switch read by logd; while false, all debug output from this package is
	 * dropped.
	 */
	private static boolean debug;
	
	/**
	 * Uses double-checked locking, so only the first call's context builds the instance and later
	 * contexts are ignored.
	 */
	@NonNull
	public static Analytics getInstanceForApplication(@NonNull Context context) {
		if (instance == null) {
			synchronized(lock) {
				if (instance == null) {
					instance = new Analytics(context);
				}
			}
		}

		return instance;
	}
	
	/**
	 * Blocks construction without a context.
	 */
	private Analytics() {
		throw new UnsupportedOperationException();
	}
	
	private Analytics(@NonNull Context appContext) {
		// Only the application context is kept, so the long-lived singleton never holds the
		// caller's own context.
		appContext = appContext.getApplicationContext();
		db = new AnalyticsDatabase(appContext);
        // Logger and uploader both get this object, so they share the one database through it.
        logger = new AnalyticsLogger(this);
		uploader = new AnalyticsUploader(appContext, this);
	}

    @NonNull
    public AnalyticsLogger getAnalyticsLogger() {
        return logger;
    }

	// prune uploaded and aged-out data
	public void pruneOldData() {
		db.pruneOldData();
	}

	public void uploadAnalyticsToServer() {
		uploader.handlePostAnalytics();
	}
	
	// mark recorded session and event data as having been uploaded
	public void markSessionsAndEventsUploaded(final long uploadedMillis) {
		final Date uploadedAt = new Date(uploadedMillis);
		db.runInSingleTransaction(new Runnable() {
			public void run() {
				for (RegionSession rs : db.getAllExitedRegionSessions(uploadedMillis)) {
					rs.setUploadedAt(uploadedAt);
                    // Drops the cached to-many list so the next get re-reads this session's beacon
                    // sessions from the database.
                    rs.resetBeaconSessionList();
                    for (BeaconSession bs : rs.getBeaconSessionList()) {
                        bs.setUploadedAt(uploadedAt);
                        db.updateBeaconSession(bs);
                    }
					db.updateRegionSession(rs);
				}

				for (GeoRegionSession grs: db.getAllExitedGeoRegionSessions(uploadedMillis)) {
					grs.setUploadedAt(uploadedAt);
					db.updateGeoRegionSession(grs);
				}

				for (Event e : db.getAllNonUploadedEvents(uploadedMillis)) {
					e.setUploadedAt(uploadedAt);
					db.updateEvent(e);
				}
			}
		});
	}
	
	//***************************
	// Region Session management
	//***************************
	
	public void openSessionWithRegion(@NonNull final ProximityKitBeaconRegion region) {
		// Guards against null even though the parameter is annotated non-null.
		if (region == null) { return; }
		
		// Closing any open session for the region first keeps at most one open session per region,
		// which getRegionSession relies on when it asks for a unique result.
		db.runInSingleTransaction(new Runnable() {
			public void run() {
				db.closeRegionSessions(region);
				db.insertRegionSession(new RegionSession(region));
			}
		});
	}
	
	public void closeSessionWithRegion(@NonNull final ProximityKitBeaconRegion region) {
		if (region == null) { return; }
		
		// closeRegionSessions runs its own transaction, so no outer one is needed here.
		db.closeRegionSessions(region);
		this.uploadAnalyticsToServer();
	}
	
	@Deprecated
	public void updateSessionWithRegionAndBeacons(@NonNull Collection<ProximityKitBeacon> beacons,
			@NonNull ProximityKitBeaconRegion region) {
		// Stamps the sightings with the current time.
		updateSessionWithRegionAndBeacons(new Date(), beacons, region);
    }

    public void updateSessionWithRegionAndBeacons(@NonNull final Date detectedAt, @NonNull Collection<ProximityKitBeacon> beacons,
			@NonNull final ProximityKitBeaconRegion region) {

		// An empty beacon collection or any null argument writes nothing.
		if (beacons != null && region != null && detectedAt != null && !beacons.isEmpty()) {
			db.runInSingleTransaction(new Runnable() {
				public void run() {
					// If ranging arrives with no open session for the region, a session is started
					// at the detection time so the sightings still have a parent.
					RegionSession rs = db.getRegionSession(region);
					if (rs == null) {
						rs = new RegionSession(region);
						rs.setEnteredAt(detectedAt);
						db.insertRegionSession(rs);
					}

					for (ProximityKitBeacon beacon : beacons) {
						// The id is read after any insert, so a new beacon session links to the
						// region session just stored.
						Long regionSessionId = rs.getId();
						BeaconSession bs = db.getBeaconSession(beacon, regionSessionId);
						if (bs == null) {
							bs = new BeaconSession(beacon, regionSessionId);
							bs.setFirstDetectedAt(detectedAt);
							bs.setLastDetectedAt(detectedAt);
							db.insertBeaconSession(bs);
						} else {
							// A known beacon only moves its last-detected time; the first-detected
							// time stays from its first sighting.
							bs.setLastDetectedAt(detectedAt);
							db.updateBeaconSession(bs);
						}
					}
				}
			});
		}
	}
	
	@NonNull
	public List<RegionSession> getRegionSessionsToBeUploaded(long uploadedMillis) {
		return db.getAllExitedRegionSessions(uploadedMillis);
	}

	//*****************************
	// Geofence Session management
	//*****************************

    // Geofence sessions have a different naming convention than beacon sessions

	public void openSessionWithGeofence(@NonNull final ProximityKitGeofenceRegion geofence) {
		if (geofence == null) {
			return;
		}
		
		db.runInSingleTransaction(new Runnable() {
			public void run() {
                // Same close-then-insert order as beacon regions, giving at most one open session
                // per geofence.
                db.closeGeoRegionSessions(geofence);
				db.insertGeoRegionSession(new GeoRegionSession(geofence));
			}
		});
	}

	public void closeSessionWithGeofence(@NonNull final ProximityKitGeofenceRegion region) {
		if (region == null) { return; }
		
		db.closeGeoRegionSessions(region);
		this.uploadAnalyticsToServer();
	}
	
	@NonNull
	public List<GeoRegionSession> getGeoRegionsToBeUploaded(long uploadedMillis) {
		return db.getAllExitedGeoRegionSessions(uploadedMillis);
	}

	//******************
	// Event management
	//******************
	
	public void addEvent(@NonNull String eventType, @NonNull String eventData) {
		// Events with a null type or data are dropped silently.
		if (eventType == null || eventData == null) { return; }
		
		db.insertEvent(new Event(eventType, eventData));
		this.uploadAnalyticsToServer();
	}
	
	@NonNull
	public List<Event> getEventsToBeUploaded(long uploadedMillis) {
		return db.getAllNonUploadedEvents(uploadedMillis);
	}

	//*******************
	//* Utility Methods *
	//*******************

    @VisibleForTesting
    public void resetDatabase() {
		// After clearing, the singleton is dropped so the next getInstanceForApplication builds a
		// new instance with a freshly opened database.
		db.clearDatabase();

		// reset instance for test harness
		instance = null;
    }

	//************************************
	//* Debug Logging convenience methods
	//************************************

	public static void debugOn() {
		debug = true;
	}

	public static void debugOff() {
		debug = false;
	}

	/**
	 * Static, so package classes such as AnalyticsLogger can log without an instance.
	 */
	static void logd(@NonNull String tag, @NonNull String message){
		if (!debug) { return; }

		Log.d(tag, message);
	}
}
