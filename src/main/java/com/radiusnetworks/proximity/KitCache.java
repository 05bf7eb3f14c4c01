package com.radiusnetworks.proximity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.proximity.model.Kit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared cached location of data from Proximity-Kit.
 */
class KitCache {
    @NonNull
    private final static String CACHE_NAME = "proximityKitData";

    @NonNull
    private final static String TAG = "KitCache";
    @NonNull
    private final Context appContext;

    /**
     * Creates a cache using the given context to access storage.
     * @param context An app context
     */
    KitCache(@NonNull final Context context){
        // Keeps only the application context, so the cache does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Loads the stored string in the cache using the requested <code>key</code> if the value
     * exists and is valid, and parses the retrieved value into a Proximity-Kit instance.
     * @param key Cache key of the stored kit
     * @return The previously cached {@link Kit} or <code>null</code> if none found
     */
    @Nullable
    Kit load(@NonNull final String key){
        final SharedPreferences cache =
                appContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);

        // A missing key yields null, and load then returns null.
        final String stored = cache.getString(key, null);
        Kit kit = null;

        if(stored != null){
            // Malformed JSON is logged and treated as no cached kit.
            try{ kit = Kit.fromJson(new JSONObject(stored)); }
            catch (JSONException e) {
                Log.e(TAG, "Failed to parsing kit cache: " + stored,e);
            }
        }

        return kit;
    }

    /**
     * Saves the given <code>kit</code> as the active cache value. If there is not an existing value,
     * then another is created as the new cache value. If a different value is already saved,
     * then that value will be overwritten by the given value and saved.
     * <em>The data is saved synchronously.</em>
     * @param key Cache key to store the kit under
     * @param kit The serialized kit JSON to save
     */
    void save(@NonNull final String key, @NonNull final String kit){
        final SharedPreferences cache =
                appContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = cache.edit();

        editor.putString(key, kit);
        // commit writes synchronously on the calling thread; its success result is not checked.
        editor.commit();
    }
}
