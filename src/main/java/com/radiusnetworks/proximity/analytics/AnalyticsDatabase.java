/*
 * Wraps a greenDAO session over a local SQLite database named "analytics" that holds region
 * sessions, beacon sessions, geofence sessions and events. Query helpers build on shared default
 * builders that already exclude uploaded rows and sort newest first. Condition lists from the
 * RegionSessionConditions, GeoRegionSessionConditions and BeaconSessionConditions helpers are
 * ANDed onto them to find open sessions or upload batches. Closing sessions and pruning run inside
 * greenDAO transactions, and Analytics wraps multi-step updates with runInSingleTransaction on the
 * same session.
 */
package com.radiusnetworks.proximity.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.radiusnetworks.proximity.ProximityKitBeacon;
import com.radiusnetworks.proximity.ProximityKitBeaconRegion;
import com.radiusnetworks.proximity.ProximityKitGeofenceRegion;
import com.radiusnetworks.proximity.analytics.gen.BeaconSession;
import com.radiusnetworks.proximity.analytics.gen.BeaconSessionDao;
import com.radiusnetworks.proximity.analytics.gen.DaoMaster;
import com.radiusnetworks.proximity.analytics.gen.DaoSession;
import com.radiusnetworks.proximity.analytics.gen.Event;
import com.radiusnetworks.proximity.analytics.gen.EventDao;
import com.radiusnetworks.proximity.analytics.gen.GeoRegionSession;
import com.radiusnetworks.proximity.analytics.gen.GeoRegionSessionDao;
import com.radiusnetworks.proximity.analytics.gen.RegionSession;
import com.radiusnetworks.proximity.analytics.gen.RegionSessionDao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Date;
import java.util.List;

public class AnalyticsDatabase {
	protected final static String TAG = "AnalyticsDatabase";
	private final static String DATABASE_NAME = "analytics";
	/**
	 * Set once by setupDatabase in the constructor; every query and write goes through daoSession.
	 */
	protected DaoMaster.DevOpenHelper helper;
	protected SQLiteDatabase db;
	protected DaoMaster daoMaster;
	protected DaoSession daoSession;
	private Context appContext;
	
	// Number of milliseconds an open session is allowed to persist before aging out
	private final static long OPEN_SESSION_LIMIT = 1000l * 60l * 60l * 24l * 30l;  // = 30 days
	
	public AnalyticsDatabase(Context context) {
		appContext = context.getApplicationContext();
		setupDatabase();
	}

    public void closeGeoRegionSessions(final ProximityKitGeofenceRegion geofence) {
        // One timestamp is captured before the transaction, so every geofence session closed in
        // one call gets the same exit time.
        final Date exitAt = new Date();
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                GeoRegionSessionDao grsDao = daoSession.getGeoRegionSessionDao();
                // Usually one row, but all matching open sessions are closed, which also repairs
                // any duplicates.
                for (GeoRegionSession grs : openSessions(geofence).list()) {
                    grs.setExitedAt(exitAt);
                    grsDao.update(grs);
                }
            }
        });

    }

	public void closeRegionSessions(final ProximityKitBeaconRegion region) {
		// Same shared exit time as the geofence version.
		final Date exitAt = new Date();
		daoSession.runInTx(new Runnable() {
			public void run() {
				RegionSessionDao rsDao = daoSession.getRegionSessionDao();
				for (RegionSession rs : openSessions(region).list()) {
					rs.setExitedAt(exitAt);
					rsDao.update(rs);
				}
			}
		});
		
	}

	public BeaconSession getBeaconSession(ProximityKitBeacon beacon, Long regionSessionId) {
		// Matches on the beacon's own properties plus the owning region session, and, through
		// defaultBeaconSessions, only on rows not yet uploaded.
		BeaconSessionConditions bc = BeaconSessionConditions.fromBeacon(beacon);
		QueryBuilder<BeaconSession> qb = defaultBeaconSessions()
				.where(BeaconSessionDao.Properties.RegionSessionId.eq(regionSessionId));
		setConditions(qb, bc.objectProperties());

		// greenDAO's unique returns null when nothing matches and throws if more than one row
		// matches.
		return qb.unique();
	}

	public void insertRegionSession(RegionSession rs) {
		// insertOrReplace replaces a row that has the same key instead of failing on it.
		daoSession.getRegionSessionDao().insertOrReplace(rs);
	}
	
	public void insertBeaconSession(BeaconSession bs) {
		daoSession.getBeaconSessionDao().insertOrReplace(bs);
	}

	public void insertGeoRegionSession(GeoRegionSession grs) {
		daoSession.getGeoRegionSessionDao().insertOrReplace(grs);
	}

	public void insertEvent(Event e) {
		daoSession.getEventDao().insertOrReplace(e);
	}

	public void updateRegionSession(RegionSession rs) {
		daoSession.getRegionSessionDao().update(rs);
	}

	public void updateBeaconSession(BeaconSession bs) {
		daoSession.getBeaconSessionDao().update(bs);
	}

	public void updateGeoRegionSession(GeoRegionSession grs) {
		daoSession.getGeoRegionSessionDao().update(grs);
	}

	public void updateEvent(Event e) {
		daoSession.getEventDao().update(e);
	}

	public RegionSession getRegionSession(ProximityKitBeaconRegion region) {
		// Null when the region has no open, unuploaded session; Analytics keeps this to at most
		// one row by closing old sessions before inserting.
		return openSessions(region).unique();
	}

	public List<RegionSession> getAllExitedRegionSessions(long uploadedMillis) {
		// Each condition call below returns a list that setConditions ANDs onto the builder, which
		// already excludes uploaded rows.
		RegionSessionConditions rc = RegionSessionConditions.all();

		QueryBuilder<RegionSession> qb = defaultRegionSessions();
		setConditions(qb, rc.didEnter());
		setConditions(qb, rc.hasExited());
		setConditions(qb, rc.exitedBefore(uploadedMillis));

		// Newest-entered first, from the default builder.
		return qb.build().list();
	}
	
	public List<GeoRegionSession> getAllExitedGeoRegionSessions(long uploadedMillis) {
		GeoRegionSessionConditions rc = GeoRegionSessionConditions.all();

		QueryBuilder<GeoRegionSession> qb = defaultGeoRegionSessions();
        setConditions(qb, rc.didEnter());
		setConditions(qb, rc.hasExited());
		setConditions(qb, rc.exitedBefore(uploadedMillis));

		return qb.build().list();
	}

	public List<Event> getAllNonUploadedEvents(long uploadedMillis) {
		// Each where call is ANDed: not yet uploaded and triggered strictly before the cutoff. An
		// event triggered exactly at uploadedMillis waits for the next batch.
		QueryBuilder<Event> qb = daoSession.getEventDao().queryBuilder()
				.where(EventDao.Properties.UploadedAt.isNull())
				.where(EventDao.Properties.TriggeredAt.lt(uploadedMillis))
				.orderDesc(EventDao.Properties.EventType);
		return qb.build().list();
	}
	
	public void pruneOldData() {
		// Runs as one transaction, so no partial prune is ever seen.
		runInSingleTransaction(new Runnable() {
			public void run() {
				// Any sessions that have already been reported to the server are pruned
				daoSession.getBeaconSessionDao().queryBuilder()
						.where(BeaconSessionDao.Properties.UploadedAt.isNotNull()).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				daoSession.getRegionSessionDao().queryBuilder()
						.where(RegionSessionDao.Properties.UploadedAt.isNotNull()).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				daoSession.getGeoRegionSessionDao().queryBuilder()
						.where(GeoRegionSessionDao.Properties.UploadedAt.isNotNull()).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				daoSession.getEventDao().queryBuilder()
						.where(EventDao.Properties.UploadedAt.isNotNull()).buildDelete()
						.executeDeleteWithoutDetachingEntities();

				// Any sessions that have not been reported and are very old are pruned
				long cutoffMillis = (new Date().getTime()) - OPEN_SESSION_LIMIT;
				// Beacon sessions age by first detection, regions and geofences by entry, and
				// events by trigger time.
				daoSession.getBeaconSessionDao().queryBuilder()
						.where(BeaconSessionDao.Properties.FirstDetectedAt.lt(cutoffMillis)).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				daoSession.getRegionSessionDao().queryBuilder()
						.where(RegionSessionDao.Properties.EnteredAt.lt(cutoffMillis)).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				daoSession.getGeoRegionSessionDao().queryBuilder()
						.where(GeoRegionSessionDao.Properties.EnteredAt.lt(cutoffMillis)).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				daoSession.getEventDao().queryBuilder()
						.where(EventDao.Properties.TriggeredAt.lt(cutoffMillis)).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				
				// Bulk deletes that skip detaching leave deleted entities in the session's
				// identity cache; clearing it keeps later loads from returning stale objects.
				daoSession.clear();
			}
		});
	}
	
	/**
	 * Package-private so Analytics can group several DAO calls into one transaction on this
	 * session.
	 */
	void runInSingleTransaction(Runnable runnable) {
		daoSession.runInTx(runnable);
	}
	
	// test harness only!
	void clearDatabase() {
		try {
			// The true flags make the drop and create skip missing or existing tables.
			DaoMaster.dropAllTables(db, true);
			DaoMaster.createAllTables(db, true);
		} catch (Exception e) {
			// recreating tables can fail while other threads still hold database state
			Log.e(TAG, "Database thread pointer state leak!", e);
		}
		daoSession.clear();
		// After this the handle is closed; Analytics.resetDatabase then drops the singleton, so
		// the next use opens the database again.
		db.close();
		db.releaseReference();
	}
	
	/**
	 * Base for beacon-session lookups: only rows not yet uploaded, newest first detection first.
	 */
	private QueryBuilder<BeaconSession> defaultBeaconSessions() {
		return daoSession.getBeaconSessionDao().queryBuilder()
				.where(BeaconSessionDao.Properties.UploadedAt.isNull())
				.orderDesc(BeaconSessionDao.Properties.FirstDetectedAt);
	}

	private QueryBuilder<GeoRegionSession> defaultGeoRegionSessions() {
		return daoSession.getGeoRegionSessionDao().queryBuilder()
				.where(GeoRegionSessionDao.Properties.UploadedAt.isNull())
				.orderDesc(GeoRegionSessionDao.Properties.EnteredAt);
	}

	private QueryBuilder<RegionSession> defaultRegionSessions() {
		return daoSession.getRegionSessionDao().queryBuilder()
				.where(RegionSessionDao.Properties.UploadedAt.isNull())
				.orderDesc(RegionSessionDao.Properties.EnteredAt);
	}

	private QueryBuilder<RegionSession> openSessions(ProximityKitBeaconRegion region) {
		RegionSessionConditions rc = RegionSessionConditions.fromBeaconRegion(region);
		
		QueryBuilder<RegionSession> qb = defaultRegionSessions();
		// ANDs the open-session conditions with the region's own properties, so one region's
		// sessions never match another's.
		setConditions(qb, rc.isOpen());
		setConditions(qb, rc.objectProperties());

		return qb;
	}
	
	private QueryBuilder<GeoRegionSession> openSessions(ProximityKitGeofenceRegion geofence) {
		GeoRegionSessionConditions rc = GeoRegionSessionConditions.fromGeofence(geofence);

		QueryBuilder<GeoRegionSession> qb = defaultGeoRegionSessions();
		setConditions(qb, rc.objectProperties());
		setConditions(qb, rc.isOpen());
		
		return qb;
	}
	
	/**
	 * QueryBuilder.where adds each condition with AND to the same builder; an empty list leaves it
	 * unchanged.
	 */
	private <T> QueryBuilder<T> setConditions(QueryBuilder<T> qb, List<WhereCondition> conditions) {
		for (WhereCondition condition : conditions) {
			qb = qb.where(condition);
		}
		return qb;
	}

	private void setupDatabase() {
		// The null argument uses the default cursor factory.
		helper = new DaoMaster.DevOpenHelper(appContext, DATABASE_NAME, null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
	}
}
