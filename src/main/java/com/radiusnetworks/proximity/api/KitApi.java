/*
 * Fetches a kit from the Proximity Kit server with a conditional GET and keeps the outcome in
 * fields that the getters read after request returns. request follows up to nine 301, 302 or 303
 * redirects and sends the ETag saved for the configured URL as If-None-Match. It stores whatever
 * ETag the final response carries, then parses a 2xx body into a Kit. The ETag lives in private
 * SharedPreferences keyed by the original URL string, so every KitApi built with that URL in the
 * app shares it. The failures request catches are kept for getException rather than thrown.
 */
package com.radiusnetworks.proximity.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.api.CommonApi;
import com.radiusnetworks.proximity.ProximityKitSyncException;
import com.radiusnetworks.proximity.model.Kit;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.altbeacon.beacon.logging.LogManager;
import org.json.JSONObject;

/**
 * This class synchronously pulls down Beacon data from the Proximity Kit server.
 */
public class KitApi {
	@NonNull
    private static final String TAG = "KitApi";

    @NonNull
    private static final String CACHE_NAME = "RadiusNetworksETags";

    @NonNull
    private static final String ETAG_REQUEST_HEADER = "If-None-Match";
    @NonNull
    private static final String ETAG_RESPONSE_HEADER = "ETag";

    @Nullable
    private String response;
    /**
     * Stays at -1 until a status is read; it remains -1 when the URL is invalid or the connection
     * fails, which also ends the redirect loop.
     */
    private int responseCode = -1;
    @Nullable
    private JSONObject responseJson;
    @Nullable
    private Kit responseKit;
    @Nullable
    private Exception exception;

	@NonNull
	private final String urlString;

	@NonNull
	private final String apiToken;

	@NonNull
	private final Context appContext;

	public KitApi(@NonNull String urlString, @NonNull String apiToken, @NonNull Context appContext){
		this.urlString = urlString;
		this.apiToken = apiToken;
		// Keeps only the application context, so a short-lived Context passed in is not held by
		// this object.
		this.appContext = appContext.getApplicationContext();
	}
	public JSONObject getResponseJson() {
    	return responseJson;
    }

	public Kit getResponseKit() {
		return responseKit;
	}

	public int getResponseCode() {
        return responseCode;
    }

    public String getResponseString() {
        return response;
    }

    /**
     * Returns the Exception caught during the last request, or null if there was none.
     *
     * @return The Exception encountered during the request.
     */
    @Nullable
    public Exception getException() {
        return this.exception;
    }

    public void request() {
        // Clears the previous call's results so that stale values are not returned; responseCode
        // is reset to -1 at the start of each loop pass instead.
        this.responseKit = null;
        this.responseJson = null;
        this.response = null;
        this.exception = null;

        String targetUrl = urlString;
        URL url = null;
        int redirectCount = 0;
        HttpURLConnection connection = null;
        StringBuilder responseBuilder = new StringBuilder();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TrafficStats.setThreadStatsTag(0xbfe7cc17);
        }
        try {
            // The first pass always runs, and later passes run only while the last code was 302,
            // 301 or 303 and fewer than 10 connections have been made. For example, a 301 followed
            // by a 200 makes two passes and leaves responseCode at 200.
            while (redirectCount == 0 || ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) && redirectCount < 10)) {
                if (redirectCount != 0)  {
                    // Location is read from the previous pass's connection, which is still open at
                    // this point and is released once read.
                    LogManager.d(TAG, "Following redirect from "+ urlString +" to "+connection.getHeaderField("Location"));
                    targetUrl = connection.getHeaderField("Location");
                    connection.disconnect();
                }
                redirectCount++;
                responseCode = -1;

                try {
                    url = new URL(targetUrl);
                } catch (Exception e) {
                    Log.e(TAG, "Can't construct URL from: " + urlString);
                    exception = e;
                    url = null;
                }

                if (url != null) {
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        CommonApi.setRequiredHeaders(connection, apiToken);
                        CommonApi.setDebugHeaders(connection);
                        CommonApi.setAnalyticHeaders(connection);

                        // When the tag still matches, the server can answer 304, which falls
                        // outside the 2xx check below, so no body is read and responseKit stays
                        // null.
                        String eTag = getETag();
                        if (eTag != null) {
                            connection.addRequestProperty(ETAG_REQUEST_HEADER, eTag);
                        }

                        responseCode = connection.getResponseCode();
                        LogManager.d(TAG, "response code is "+connection.getResponseCode());

                        // getHeaderField returns null when the header is absent, which removes the
                        // saved ETag. During redirects each pass overwrites the entry under the
                        // original URL, so the tag from the final response is the one kept.
                        setETag(connection.getHeaderField(ETAG_RESPONSE_HEADER));

                    } catch (SecurityException exception) {
                        Log.w(TAG, "Can't reach Proximity Kit server. Have you added android.permission.INTERNET to your manifest?", exception);
                        this.exception = exception;
                    } catch (FileNotFoundException exception) {
                        Log.w(TAG, "No Proximity Kit data exists at "+urlString, exception);
                        this.exception = exception;
                    } catch (IOException exception) {
                        Log.w(TAG, "Can't reach Proximity Kit server", exception);
                        this.exception = exception;
                    }
                }
            }

            // The body is read only for a 2xx code with no recorded error, and connection here is
            // the one from the last loop pass.
            if (exception == null && responseCode < 300 && responseCode >= 200) {
                // no exception thrown (some kind of response has been received)
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                    reader.close();
                    response = responseBuilder.toString();
					LogManager.d(TAG, "response body is "+response);
					responseKit = Kit.fromJson(new JSONObject(response));

					// Only a 200 requires a kit; any other 2xx code with a null kit finishes
					// without an exception.
					if (responseCode == HttpURLConnection.HTTP_OK && responseKit == null) {
						throw new ProximityKitSyncException("Failed to receive a non-null kit from ProximityKit");
					}
                } catch (Exception e) {
                    Log.w(TAG, "error reading beacon data", e);
                    exception = e;
                    // The ETag belongs to a kit that was not read, so the next request asks for it
                    // again instead of getting a 304.
                    setETag(null);
                }
            }
        }
        finally {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TrafficStats.clearThreadStatsTag();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
	}

    /**
     * Returns the ETag stored in the named preference or <code>null</code> if not exists
     */
    @Nullable
    private String getETag() {
        return this.appContext.getSharedPreferences(
                CACHE_NAME,
                Context.MODE_PRIVATE)
                .getString(urlString, null);
    }

    /**
     * Save the ETag HTTP Response Header
     */
    private void setETag(@Nullable String etag) {
        SharedPreferences settings = this.appContext.getSharedPreferences(
                CACHE_NAME,
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the stored or removed tag is in place before request
        // returns.
        SharedPreferences.Editor editor = settings.edit();
        if(etag == null) {
            editor.remove(urlString);
        } else {
            editor.putString(urlString, etag);
        }
        editor.commit();
    }

}
