/*
 * Turns a loosely typed configuration map into an immutable set of Proximity Kit settings. The
 * constructor first checks that the API token and kit URL are present and non-empty, then reads
 * every value through String.valueOf. Blank strings count as absent, so defaults apply: the sync
 * interval is defaulted and raised to a minimum, and the two flags get fixed defaults. The kit id
 * is taken from the URL's last path segment. supplementConfig builds a new instance from an
 * existing one, taking the analytics URL and partner id from a second map only where the first
 * lacks them.
 */
package com.radiusnetworks.proximity;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.util.MissingKeyException;
import com.radiusnetworks.util.MissingValueException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class KitConfig {
    @NonNull
    public final static String ALLOW_UNSUPPORTED_GOOGLE_PLAY = "UnsupportedGooglePlay";
    @NonNull
    public static final String CONFIG_ANALYTICS_URL = "PKAnalyticsURL";
    @NonNull
    public static final String CONFIG_API_TOKEN = "PKAPIToken";
    @NonNull
    public static final String CONFIG_API_URL = "PKKitURL";
    @NonNull
    public final static String CONFIG_CELLULAR_DATA = "AllowCellularData";
    @NonNull
    public final static String CONFIG_PARTNER_ID = "PartnerId";
    @NonNull
    public final static String CONFIG_SYNC_INTERVAL = "SyncInterval";

    /**
     * Minimum allowed sync interval (in milliseconds)
     */
    public final static long MIN_SYNC_INTERVAL = 5 * 60 * 1000;
    /**
     * API default sync interval (in milliseconds)
     */
    public final static long DEFAULT_SYNC_INTERVAL = 60 * 60 * 1000;

    /**
     * These are checked in list order, so a map missing both keys reports the token first.
     */
    @NonNull
    public final static List<String> REQUIRED_KEYS =
            Collections.unmodifiableList(Arrays.asList(CONFIG_API_TOKEN, CONFIG_API_URL));

    private final static String TAG = "PKKitConfig";
    @Nullable
    final String analyticsUrl;
    @NonNull
    final String apiToken;
    @NonNull
    final String apiUrl;
    final boolean allowCellData;
    final boolean allowUnsupportedGooglePlay;
    @Nullable
    final String partnerId;
    @NonNull
    final String kitId;
    /**
     * Held in milliseconds and never below MIN_SYNC_INTERVAL once construction finishes.
     */
    final long syncInterval;

    public KitConfig(@NonNull final Map<?, ?> config){
        if(config == null) throw new NullPointerException("config cannot be null");
        // Validation runs before any field is assigned, so an invalid map throws before anything
        // is built.
        checkConfiguration(config);

        analyticsUrl = blankAwareString(config.get(CONFIG_ANALYTICS_URL));
        // Non-string values are kept as their text form, for example an Integer 42 becomes "42".
        apiToken = String.valueOf(config.get(CONFIG_API_TOKEN));
        apiUrl = String.valueOf(config.get(CONFIG_API_URL));
        kitId = extractKitIdFromUrl(apiUrl);
        partnerId = blankAwareString(config.get(CONFIG_PARTNER_ID));

        // For example "60000" is below the 300000 ms minimum, so it is raised to 300000; a missing
        // or blank value gives 3600000.
        syncInterval = asSyncInterval(blankAwareString(config.get(CONFIG_SYNC_INTERVAL)));
        // Cellular data defaults to allowed, while unsupported Google Play on the next line
        // defaults to not allowed.
        allowCellData = asBoolean(blankAwareString(config.get(CONFIG_CELLULAR_DATA)), true);
        allowUnsupportedGooglePlay =
                asBoolean(blankAwareString(config.get(ALLOW_UNSUPPORTED_GOOGLE_PLAY)), false);
    }

    @NonNull
    static KitConfig supplementConfig(
            @NonNull final KitConfig lhs, final Map<?, ?> rhs){
        if(rhs == null) throw new NullPointerException("config cannot be null");

        final Map<String, Object> config = new HashMap<String, Object>();

        // The second map only fills gaps; if its value is also null or blank, the field stays null
        // in the result.
        if(lhs.analyticsUrl == null){
            config.put(CONFIG_ANALYTICS_URL, rhs.get(CONFIG_ANALYTICS_URL));
        }
        else{
            config.put(CONFIG_ANALYTICS_URL, lhs.analyticsUrl);
        }
        config.put(CONFIG_API_TOKEN, lhs.apiToken);
        config.put(CONFIG_API_URL, lhs.apiUrl);
        // The boolean and long fields go in as boxed objects, and the constructor turns them back
        // into text, such as true to "true" and 3600000 to "3600000", so they come back unchanged.
        config.put(CONFIG_CELLULAR_DATA, lhs.allowCellData);


        if(lhs.partnerId == null){
            config.put(CONFIG_PARTNER_ID, rhs.get(CONFIG_PARTNER_ID));
        }
        else{
            config.put(CONFIG_PARTNER_ID, lhs.partnerId);
        }
        config.put(CONFIG_SYNC_INTERVAL, lhs.syncInterval);
        config.put(ALLOW_UNSUPPORTED_GOOGLE_PLAY, lhs.allowUnsupportedGooglePlay);

        // The new map goes through full validation again, and the token and URL already passed it
        // when the first instance was built.
        return new KitConfig(config);
    }

    private static void checkConfiguration(@NonNull final Map<?, ?> config){
        final Iterator<String> iter = REQUIRED_KEYS.iterator();

        while(iter.hasNext()){
            final String key = iter.next();
            // A key that is present but mapped to null passes this test and then fails the value
            // check below, giving MissingValueException instead.
            if(!config.containsKey(key)){
                throw new MissingKeyException("Configuration missing required key: " + key, key);
            }

            final Object o = config.get(key);
            // Comparing with "" ignoring case is only an emptiness test, so a value of whitespace
            // passes.
            if(o == null || String.valueOf(o).equalsIgnoreCase("")){
                throw new MissingValueException(key);
            }
        }
    }


    @NonNull
    private static String extractKitIdFromUrl(@NonNull final String apiUrl){
        final String[] parts = apiUrl.split("/");
        final String kitId = parts[parts.length -1];

        // The warning is only logged; the value is still returned and stored as the kit id.
        if(kitId == null || kitId.equalsIgnoreCase("")){
            Log.w(TAG, "Failed parsing Proximity Kit id from URL: " + apiUrl);
        }

        return kitId;
    }


    public boolean allowsCellularData(){
        return allowCellData;
    }

    public boolean allowsUnsupportedGooglePlay(){
        return allowUnsupportedGooglePlay;
    }

    @Nullable
    public String getAnalyticsURL(){ return analyticsUrl; }

    @NonNull
    public String getApiToken(){ return apiToken; }

    @NonNull
    public String getApiUrl(){ return apiUrl; }

    @NonNull
    public String getKitId(){ return kitId; }

    @Nullable
    public String getPartnerId(){ return partnerId; }

    public long getSyncInterval(){ return syncInterval; }

    /**
     * Returns the same field as allowsCellularData; likewise the method below mirrors
     * allowsUnsupportedGooglePlay.
     */
    public boolean isCellularDataAllowed(){ return allowCellData; }

    public boolean isUnsupportedGooglePlayAllowed(){ return allowUnsupportedGooglePlay; }



    private boolean asBoolean(@Nullable String value, final boolean defaultValue){
        // Boolean.valueOf is true only for "true" in any case, so text like "yes" or "1" gives
        // false rather than the default.
        return ( (value == null || value.length() == 0) ? defaultValue : Boolean.valueOf(value) );
    }

    private long asSyncInterval(@Nullable String value){
        if(value == null || value.equalsIgnoreCase("")) return DEFAULT_SYNC_INTERVAL;

        // Non-numeric text such as "5m" makes Long.valueOf throw NumberFormatException out of the
        // constructor.
        long i = Long.valueOf(value);
        if(i < MIN_SYNC_INTERVAL){
            Log.w(TAG, "Provided sync interval (" + i + " ms) is to low. Setting to minimum " +
                    MIN_SYNC_INTERVAL + " ms.");
            i = MIN_SYNC_INTERVAL;
        }

        return i;
    }

    /**
     * Returning null for empty text makes a blank entry behave exactly like a missing key.
     */
    private String blankAwareString(@Nullable final Object object){
        if(object == null) return null;

        final String s = String.valueOf(object);
        return s.equalsIgnoreCase("") ? null : s;
    }
}
