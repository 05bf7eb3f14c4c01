/*
 * Records beacon sightings in a SQLite table and sends them in batches to a status service. track
 * turns a TrackableBeacon into a BeaconSession and upserts its row, keyed by the serialized
 * identifiers. upload reads every row up to a cutoff, posts them as one JSON body through post,
 * and deletes those rows only when the post succeeded. Both queue their work on one static
 * single-thread executor, so writes and uploads from every instance run one at a time in the order
 * they were submitted. Instances come from Builder, which takes the URL and token as an ApiConfig,
 * an optional team id and the cellular switch.
 */
package com.radiusnetworks.statuskit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.api.CommonApi;
import com.radiusnetworks.statuskit.db.BeaconSession;
import com.radiusnetworks.statuskit.db.CursorIterator;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps, per beacon (its identifier list), when it was first and last seen and its battery
 * level, and uploads them to the status URL:
 * POST {"team_id": 7, "beacons": [BeaconSession.toJSONObject()...]} with
 * "Authorization: Token token=&lt;status token&gt;". Uploaded sessions are then dropped.
 * Database work and uploads run one at a time off the main thread.
 */
public class StatusKitManager {
    private static final String TAG = "StatusKitManager";
    private static final String TABLE = "beacon_sessions";
    /**
     * This executor is static, so every StatusKitManager shares it: an upload and a track never
     * overlap, and no row changes between upload's query and its delete.
     */
    @NonNull
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @NonNull
    private final Context appContext;
    @NonNull
    private final ApiConfig apiConfig;
    /**
     * Written into every tracked row and into the upload body; null when the builder was given
     * none.
     */
    @Nullable
    private final Integer teamId;
    private final boolean allowCellularData;
    @NonNull
    private final SQLiteOpenHelper helper;

    private StatusKitManager(@NonNull Builder builder) {
        appContext = builder.context.getApplicationContext();
        apiConfig = builder.apiConfig;
        teamId = builder.teamId;
        allowCellularData = builder.allowCellularData;
        // The database is opened on the first getWritableDatabase call, which runs on the
        // executor; its name is fixed, so every instance uses the same table.
        helper = new SQLiteOpenHelper(appContext, "statuskit", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // identifiers is the lookup key for track but has no unique constraint; track's
                // update-then-insert, run one at a time on the executor, is what keeps one row per
                // identifier string.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, team_id INTEGER, "
                    + "type_code INTEGER NOT NULL, identifiers TEXT NOT NULL, hardware_address TEXT, "
                    + "first_detected_at INTEGER NOT NULL, last_detected_at INTEGER NOT NULL, battery_level INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Records that the beacon was seen now. */
    public void track(@NonNull final TrackableBeacon beacon) {
        // The session is built on the caller's thread before the work is queued; the Runnable only
        // reads from it.
        final BeaconSession session = BeaconSession.valueOf(teamId, beacon);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The identifier list becomes one string, used both as the match key and as the
                // stored value.
                final String identifiers = BeaconSession.valueOfIdentifiers(session.getIdentifiers());
                final long seenAt = session.getLastDetectedAt().getTimeInMillis();
                final ContentValues values = new ContentValues();
                // These columns are set on both paths, while identifiers and first_detected_at are
                // added only for an insert; a repeat sighting therefore moves last_detected_at and
                // keeps the first time, e.g. sightings at 1000 and then 5000 leave first 1000 and
                // last 5000.
                values.put("team_id", teamId);
                values.put("type_code", session.getTypeCode());
                values.put("hardware_address", session.getHardwareAddress());
                values.put("last_detected_at", seenAt);
                values.put("battery_level", session.getBatteryLevel());
                final SQLiteDatabase db = helper.getWritableDatabase();
                // update returns the number of rows changed; zero means this identifier string has
                // no row yet.
                if (db.update(TABLE, values, "identifiers = ?", new String[]{identifiers}) == 0) {
                    values.put("identifiers", identifiers);
                    values.put("first_detected_at", seenAt);
                    db.insert(TABLE, null, values);
                }
            }
        });
    }

    /** Uploads the sessions seen so far, when an allowed network is connected. */
    public void upload() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing is read or deleted on this path, so the sessions wait for a later call.
                if (!networkAllowed()) {
                    Log.i(TAG, "No allowed network: status not uploaded");
                    return;
                }
                // The same cutoff bounds both the query and the delete, so only rows that could
                // have been sent are removed.
                final long cutoff = System.currentTimeMillis();
                final SQLiteDatabase db = helper.getWritableDatabase();
                final String[] before = {Long.toString(cutoff)};
                final JSONArray beacons = new JSONArray();
                final CursorIterator<BeaconSession> sessions = new CursorIterator<BeaconSession>(
                    db.query(TABLE, null, "last_detected_at <= ?", before, null, null, null)) {
                    @Override
                    protected BeaconSession valueOf(ContentValues currentRow) {
                        return BeaconSession.valueOf(currentRow);
                    }
                };
                try {
                    while (sessions.hasNext()) {
                        beacons.put(sessions.next().toJSONObject());
                    }
                    // An empty table sends no request; the finally block still closes the cursor.
                    if (beacons.length() == 0) {
                        return;
                    }
                    final JSONObject body = new JSONObject();
                    body.put("team_id", teamId);
                    body.put("beacons", beacons);
                    post(body);
                    // Reached only when post returned, which means the server answered with a 2xx
                    // code.
                    db.delete(TABLE, "last_detected_at <= ?", before);
                } catch (Exception e) {
                    Log.w(TAG, "Status upload failed; the sessions are kept for the next upload", e);
                } finally {
                    sessions.close();
                }
            }
        });
    }

    /**
     * True only for a connected active network that is not mobile, unless cellular data is
     * allowed; e.g. mobile with allowCellularData false gives false, wifi gives true, and no
     * ConnectivityManager gives false.
     */
    private boolean networkAllowed() {
        final ConnectivityManager manager =
            (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected()
            && (allowCellularData || network.getType() != ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Connect and read each time out after 5000 ms, and the body is sent as UTF-8 JSON.
     */
    private void post(@NonNull JSONObject body) throws Exception {
        final HttpURLConnection connection =
            (HttpURLConnection) new URL(apiConfig.url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "application/json");
            CommonApi.setRequiredHeaders(connection, apiConfig.token);
            CommonApi.setDebugHeaders(connection);
            CommonApi.setAnalyticHeaders(connection);
            // The output stream is closed before getResponseCode, which then reads the server's
            // answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            final int code = connection.getResponseCode();
            // Any code outside 200 to 299 throws, which makes upload keep the rows; e.g. 201
            // passes, while 302 or 500 throws.
            if (code < 200 || code >= 300) {
                throw new Exception("Status upload refused with HTTP response code " + code);
            }
        } finally {
            // Runs whether or not the request failed.
            connection.disconnect();
        }
    }

    /** Where the status goes: the status URL and its token. */
    public static final class ApiConfig {
        @NonNull
        final String url;
        @NonNull
        final String token;

        private ApiConfig(@NonNull String url, @NonNull String token) {
            this.url = url;
            this.token = token;
        }
    }

    /**
     * teamId defaults to null and allowCellularData to true; the manager keeps only the
     * application context of the given Context.
     */
    public static final class Builder {
        @NonNull
        private final Context context;
        @NonNull
        private final ApiConfig apiConfig;
        @Nullable
        private Integer teamId;
        private boolean allowCellularData = true;

        public Builder(@NonNull Context context, @NonNull ApiConfig apiConfig) {
            this.context = context;
            this.apiConfig = apiConfig;
        }

        @NonNull
        public static ApiConfig asApiConfig(@NonNull String statusUrl, @NonNull String token) {
            return new ApiConfig(statusUrl, token);
        }

        @NonNull
        public Builder teamId(@Nullable Integer teamId) {
            this.teamId = teamId;
            return this;
        }

        @NonNull
        public Builder allowCellularData(boolean allowCellularData) {
            this.allowCellularData = allowCellularData;
            return this;
        }

        @NonNull
        public StatusKitManager build() {
            // Each call makes a new manager with its own open helper on the same database.
            return new StatusKitManager(this);
        }
    }
}
