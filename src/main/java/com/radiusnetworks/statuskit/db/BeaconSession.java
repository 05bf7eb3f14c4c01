/*
 * Records one beacon's detection over time and can be built four ways. From a live
 * TrackableBeacon, the first and last detection are both now. From a database row, read through a
 * Cursor or ContentValues, the "identifiers" column holds the JSON array text written by
 * valueOfIdentifiers and read back by identifiersFromValue. It can also be rebuilt from the JSON
 * form that toJSONObject produces. Each builder except the JSON one ends with setAltBeaconIds,
 * which copies the first three identifiers into the uuid, major and minor that toJSONObject emits.
 * Getters hand out copies of the mutable calendars and the identifier list.
 */
package com.radiusnetworks.statuskit.db;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.api.Timestamps;
import com.radiusnetworks.statuskit.TrackableBeacon;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Contains the data about a detected beacon over a period of time. */
public final class BeaconSession implements TrackableBeacon {
  private static final String BATTERY_LEVEL_JSON = "battery_level";
  private static final String HARDWARE_ADDRESS_JSON = "mac_address";
  private static final String LAST_SEEN_JSON = "last_seen";
  private static final String MAJOR_JSON = "major";
  private static final String MINOR_JSON = "minor";
  private static final String SYSTIME_JSON = "systime";
  private static final String TYPE_CODE_JSON = "type_code";
  private static final String UUID_JSON = "uuid";

  private Integer mBatteryLevel;
  private Calendar mFirstDetectedAt;
  private String mHardwareAddress;
  private Calendar mLastDetectedAt;
  /**
   * Epoch milliseconds of the last detection, written as "systime" by toJSONObject; for database
   * rows it is the raw last_detected_at value.
   */
  private long mRawLastSeen;
  private Integer mTeamId;
  private int mTypeCode;
  private List<Object> mIdentifiers;

  // For altBeacons
  private Object mUuid;
  /**
   * Stay null unless setAltBeaconIds finds at least three identifiers or the JSON builder reads
   * them.
   */
  private Object mMajor;
  private Object mMinor;

  private BeaconSession() {}

  /**
   * Parses JSON array text such as ["a","1","2"] into a list of three elements, keeping each
   * element's JSON type. Text that fails to parse is logged and gives an empty list, because the
   * array constructor throws before anything is added.
   */
  public static List<Object> identifiersFromValue(String value) {
    List<Object> identifiers = new ArrayList<Object>();
    try {
      JSONArray ids = new JSONArray(value);
      for (int i = 0; i < ids.length(); i++) {
        identifiers.add(ids.get(i));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return identifiers;
  }

  private void setAltBeaconIds() {
    // Needs more than two identifiers, so a list of two leaves uuid, major and minor null, and
    // toJSONObject then omits those keys.
    if (mIdentifiers.size() > 2) {
      mUuid = mIdentifiers.get(0);
      mMajor = mIdentifiers.get(1);
      mMinor = mIdentifiers.get(2);
    }
  }

  /** Returns a new BeaconSession from a ContentValues. */
  public static BeaconSession valueOf(ContentValues values) {
    BeaconSession beaconSession = new BeaconSession();

    beaconSession.mTeamId = values.getAsInteger("team_id");
    beaconSession.mTypeCode = values.getAsInteger("type_code");
    beaconSession.mIdentifiers = identifiersFromValue(values.getAsString("identifiers"));
    beaconSession.mHardwareAddress = values.getAsString("hardware_address");

    beaconSession.mFirstDetectedAt = Calendar.getInstance();
    beaconSession.mFirstDetectedAt.setTimeInMillis(values.getAsLong("first_detected_at"));

    beaconSession.mLastDetectedAt = Calendar.getInstance();
    beaconSession.mLastDetectedAt.setTimeInMillis(values.getAsLong("last_detected_at"));

    // Read from the same column as mLastDetectedAt, so the two always agree for rows.
    beaconSession.mRawLastSeen = values.getAsLong("last_detected_at");

    beaconSession.mBatteryLevel = values.getAsInteger("battery_level");

    beaconSession.setAltBeaconIds();

    return beaconSession;
  }

  /** Returns a new BeaconSession from a Cursor. */
  public static BeaconSession valueOf(Cursor cursor) {
    BeaconSession beaconSession = new BeaconSession();

    int columnIndex;

    columnIndex = cursor.getColumnIndex("team_id");
    // Checks isNull first because Cursor.getInt returns 0 for a SQL NULL, which would turn an
    // absent team into team 0; battery_level below does the same.
    beaconSession.mTeamId = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);

    columnIndex = cursor.getColumnIndex("type_code");
    beaconSession.mTypeCode = cursor.getInt(columnIndex);

    columnIndex = cursor.getColumnIndex("identifiers");
    beaconSession.mIdentifiers = identifiersFromValue(cursor.getString(columnIndex));

    columnIndex = cursor.getColumnIndex("hardware_address");
    beaconSession.mHardwareAddress = cursor.getString(columnIndex);

    columnIndex = cursor.getColumnIndex("first_detected_at");
    beaconSession.mFirstDetectedAt = Calendar.getInstance();
    beaconSession.mFirstDetectedAt.setTimeInMillis(cursor.getLong(columnIndex));

    columnIndex = cursor.getColumnIndex("last_detected_at");
    beaconSession.mLastDetectedAt = Calendar.getInstance();
    beaconSession.mLastDetectedAt.setTimeInMillis(cursor.getLong(columnIndex));

    beaconSession.mRawLastSeen = cursor.getLong(cursor.getColumnIndex("last_detected_at"));

    columnIndex = cursor.getColumnIndex("battery_level");
    beaconSession.mBatteryLevel = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);

    beaconSession.setAltBeaconIds();

    return beaconSession;
  }

  /** Returns a new BeaconSession from a TrackableBeacon. */
  public static BeaconSession valueOf(@Nullable Integer teamId, @NonNull TrackableBeacon beacon) {
    BeaconSession beaconSession = new BeaconSession();

    // The clock and the Calendar are read separately, so mRawLastSeen can differ from
    // mLastDetectedAt by a few milliseconds.
    long detectedAt = System.currentTimeMillis();
    Calendar detectionTime = Calendar.getInstance();

    beaconSession.mTeamId = teamId;
    beaconSession.mTypeCode = beacon.getTypeCode();
    // Stores whatever list the beacon returns; getIdentifiers on this class returns a copy of it.
    beaconSession.mIdentifiers = beacon.getIdentifiers();
    beaconSession.mHardwareAddress = beacon.getHardwareAddress();
    beaconSession.mBatteryLevel = beacon.getBatteryLevel();
    // First and last detection share one Calendar instance; the getters clone it, so callers
    // cannot change either through the other.
    beaconSession.mFirstDetectedAt = detectionTime;
    beaconSession.mLastDetectedAt = detectionTime;
    beaconSession.mRawLastSeen = detectedAt;

    beaconSession.setAltBeaconIds();

    return beaconSession;
  }

  /**
   * Builds a session from the form written by toJSONObject(); a null value is an absent key there
   * and stays null here. The identifiers are the uuid, major and minor of that form (none when it
   * has no uuid); team id is not part of it and stays null.
   */
  public static BeaconSession valueOf(JSONObject jsonObject) throws JSONException, ParseException {
    BeaconSession beaconSession = new BeaconSession();

    beaconSession.mTypeCode = jsonObject.getInt(TYPE_CODE_JSON);
    beaconSession.mUuid = jsonObject.opt(UUID_JSON);
    beaconSession.mMajor = jsonObject.opt(MAJOR_JSON);
    beaconSession.mMinor = jsonObject.opt(MINOR_JSON);
    beaconSession.mIdentifiers = beaconSession.mUuid == null ? new ArrayList<Object>()
        : new ArrayList<Object>(Arrays.asList(beaconSession.mUuid, beaconSession.mMajor, beaconSession.mMinor));
    beaconSession.mHardwareAddress = jsonObject.optString(HARDWARE_ADDRESS_JSON, null);
    // The last_seen text is the only time source; the "systime" key is not read, and the first
    // detection is set to the same instant.
    beaconSession.mBatteryLevel = (Integer) jsonObject.opt(BATTERY_LEVEL_JSON);
    beaconSession.mLastDetectedAt = Timestamps.parseCalendar(jsonObject.getString(LAST_SEEN_JSON));
    beaconSession.mRawLastSeen = beaconSession.mLastDetectedAt.getTimeInMillis();
    beaconSession.mFirstDetectedAt = beaconSession.mLastDetectedAt;

    return beaconSession;
  }

  /**
   * Inverse of identifiersFromValue: the list "a", "1", "2" becomes the text ["a","1","2"].
   */
  public static String valueOfIdentifiers(List<Object> identifiers) {
    return new JSONArray(identifiers).toString();
  }

  @Override @Nullable
  public Integer getBatteryLevel() {
    return mBatteryLevel;
  }

  @NonNull
  public Calendar getFirstDetectedAt() {
    return (Calendar) mFirstDetectedAt.clone();
  }

  @Override @Nullable
  public String getHardwareAddress() {
    return mHardwareAddress;
  }

  public int getHashCode() {
    // Depends only on the identifier list, so two sessions with equal identifiers give the same
    // value whatever their type code, address or times.
    return mIdentifiers.hashCode();
  }

  @Override @NonNull
  public List<Object> getIdentifiers() {
    // Returns a new list each call, so changes by callers do not reach the session.
    return new ArrayList<Object>(mIdentifiers);
  }

  @NonNull
  public Calendar getLastDetectedAt() {
    return (Calendar) mLastDetectedAt.clone();
  }

  @Nullable
  public Integer getTeamId() {
    return mTeamId;
  }

  @Override
  public int getTypeCode() {
    return mTypeCode;
  }

  @NonNull
  public JSONObject toJSONObject() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(TYPE_CODE_JSON, mTypeCode);
    // JSONObject.put with a null value stores no key, which is why valueOf(JSONObject) uses opt
    // and treats a missing key as null.
    json.put(UUID_JSON, mUuid);
    json.put(MAJOR_JSON, mMajor);
    json.put(MINOR_JSON, mMinor);
    json.put(HARDWARE_ADDRESS_JSON, mHardwareAddress);
    json.put(BATTERY_LEVEL_JSON, mBatteryLevel);
    json.put(LAST_SEEN_JSON, Timestamps.valueOf(mLastDetectedAt));
    json.put(SYSTIME_JSON, mRawLastSeen);

    return json;
  }
}
