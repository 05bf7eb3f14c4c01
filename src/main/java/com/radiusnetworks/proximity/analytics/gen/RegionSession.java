/*
 * Records one stay inside a beacon region as a greenDAO entity: the region's UUID, major and
 * minor, its enter, exit and upload times, and a lazily loaded list of the BeaconSession rows tied
 * to it. A DaoSession must first be attached through __setDaoSession, because reading the relation
 * or calling delete, update or refresh on a detached instance throws DaoException. The Region
 * constructor opens a session stamped with the current time. toJSON turns the session and a
 * freshly queried list of its beacon sessions into a JSON object with snake_case keys.
 */
package com.radiusnetworks.proximity.analytics.gen;

import androidx.annotation.Nullable;

import com.radiusnetworks.api.Timestamps;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionSession {

    /**
     * Database key of the row; getBeaconSessionList also passes it as the foreign key value when
     * querying the related BeaconSession rows.
     */
    private Long id;
    private java.util.Date enteredAt;
    private java.util.Date exitedAt;
    private java.util.Date uploadedAt;
    private Integer regionMajor;
    private Integer regionMinor;
    private String regionUUID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RegionSessionDao myDao;

    /**
     * Cached result of the to-many query, where null means not loaded; resetBeaconSessionList sets
     * it back to null so the next read queries again.
     */
    private List<BeaconSession> beaconSessionList;

    public RegionSession() {
    }

    public RegionSession(Long id) {
        this.id = id;
    }

    public RegionSession(Long id, java.util.Date enteredAt, java.util.Date exitedAt, java.util.Date uploadedAt, Integer regionMajor, Integer regionMinor, String regionUUID) {
        this.id = id;
        this.enteredAt = enteredAt;
        this.exitedAt = exitedAt;
        this.uploadedAt = uploadedAt;
        this.regionMajor = regionMajor;
        this.regionMinor = regionMinor;
        this.regionUUID = regionUUID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches the entity's own DAO, and passing null detaches both fields, after which delete,
        // update, refresh and the relation getter all throw.
        myDao = daoSession != null ? daoSession.getRegionSessionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getEnteredAt() {
        return enteredAt;
    }

    public void setEnteredAt(java.util.Date enteredAt) {
        this.enteredAt = enteredAt;
    }

    public java.util.Date getExitedAt() {
        return exitedAt;
    }

    public void setExitedAt(java.util.Date exitedAt) {
        this.exitedAt = exitedAt;
    }

    public java.util.Date getUploadedAt() {
        return uploadedAt;
    }

    public void setUploadedAt(java.util.Date uploadedAt) {
        this.uploadedAt = uploadedAt;
    }

    public Integer getRegionMajor() {
        return regionMajor;
    }

    public void setRegionMajor(Integer regionMajor) {
        this.regionMajor = regionMajor;
    }

    public Integer getRegionMinor() {
        return regionMinor;
    }

    public void setRegionMinor(Integer regionMinor) {
        this.regionMinor = regionMinor;
    }

    public String getRegionUUID() {
        return regionUUID;
    }

    public void setRegionUUID(String regionUUID) {
        this.regionUUID = regionUUID;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<BeaconSession> getBeaconSessionList() {
        if (beaconSessionList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BeaconSessionDao targetDao = daoSession.getBeaconSessionDao();
            // The query runs outside the lock, so two threads reading at once may both query; the
            // re-check under the lock keeps whichever list was stored first, and both callers then
            // return that list.
            List<BeaconSession> beaconSessionListNew = targetDao._queryRegionSession_BeaconSessionList(id);
            synchronized (this) {
                if(beaconSessionList == null) {
                    beaconSessionList = beaconSessionListNew;
                }
            }
        }
        return beaconSessionList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBeaconSessionList() {
        beaconSessionList = null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Opens a session for a region just entered, with enteredAt set to now and the exit and upload
     * times left null; an identifier the region leaves null stays null, so a region with only id1
     * set yields a UUID with null major and minor.
     */
    public RegionSession(Region region) {
        this.enteredAt = new Date();
        this.exitedAt = null;
        this.uploadedAt = null;
        this.regionUUID = (region.getId1() != null) ? region.getId1().toString() : null;
        this.regionMajor = (region.getId2() != null) ? region.getId2().toInt() : null;
        this.regionMinor = (region.getId3() != null) ? region.getId3().toInt() : null;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put removes the key when given null, so unset identifiers, and dates for
        // which formatDate returns null, are left out of the object rather than written as null.
        json.put("region_uuid", this.getRegionUUID());
        json.put("region_major", this.getRegionMajor());
        json.put("region_minor", this.getRegionMinor());
        json.put("entered_at", formatDate(this.getEnteredAt()));
        json.put("exited_at", formatDate(this.getExitedAt()));
        JSONArray beacons = new JSONArray();
        // Drops the cached list so the serialized beacon sessions are re-read from the database,
        // including rows added since the last read; this needs an attached entity because
        // getBeaconSessionList throws otherwise.
        this.resetBeaconSessionList();
        for(BeaconSession beaconSession : this.getBeaconSessionList()) {
            beacons.put(beaconSession.toJSON());
        }
        json.put("beacon_sessions", beacons);
        return json;
    }

    @Override
    public boolean equals(Object object) {
        if ( !(object instanceof RegionSession)) {
            return false;
        }
        RegionSession other = (RegionSession) object;
        // Two sessions are equal when their UUID and major match, with null matching only null;
        // minor, timestamps and id are ignored, so sessions with the same UUID and major but
        // different minors compare equal.
        return (other.regionUUID == null ? this.regionUUID == null : other.regionUUID.equals(this.regionUUID)) && (other.regionMajor == null ? this.regionMajor == null : other.regionMajor.equals(this.regionMajor));
    }

    /**
     * This is an overload, not an override, so it is chosen only when the argument's static type
     * is Region; it compares that region's id1 string and id2 integer with the stored UUID and
     * major, using the same null rules as equals(Object).
     */
    public boolean equals(Region region) {
        if ( !(region instanceof Region)) {
            return false;
        }

        return (region.getId1() == null ? this.regionUUID == null : region.getId1().toString().equals(this.regionUUID)) && (region.getId2() == null ? this.regionMajor == null : Integer.valueOf(region.getId2().toInt()).equals(this.regionMajor));
    }

    @Override
    public String toString() {
        return "regionUUID" + ": " + ((this.regionUUID == null) ? "null" : this.regionUUID.toString()) + " " +
                 "regionMajor" + ": " + ((this.regionMajor == null) ? "null" : this.regionMajor.toString()) + " " +
                 "regionMinor" + ": " + ((this.regionMinor == null) ? "null" : this.regionMinor.toString()) + " " +
                 "enteredAt" + ": " + ((this.enteredAt == null) ? "null" : this.enteredAt.toString()) + " " +
                 "exitedAt" + ": " + ((this.exitedAt == null) ? "null" : this.exitedAt.toString())
        ;
    }

    /**
     * Delegates to Timestamps.valueOf, whose result may be null; toJSON passes both dates through
     * here, including an exitedAt that is still null.
     */
    @Nullable
    public String formatDate(Date date) {
        return Timestamps.valueOf(date);
    }

}
