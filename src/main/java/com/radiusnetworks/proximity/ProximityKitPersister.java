package com.radiusnetworks.proximity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.proximity.api.KitApi;
import com.radiusnetworks.proximity.api.KitAsynchApi;
import com.radiusnetworks.proximity.api.KitAsynchApiCallback;
import com.radiusnetworks.proximity.model.Kit;

import java.net.HttpURLConnection;

/**
 * This class is responsible for loading kits from the cloud and caching them to disk.
 */
class ProximityKitPersister {
    @NonNull
    private final KitCache kitCache;
    @NonNull
    private final KitConfig kitConfig;
    @NonNull
    private final Context appContext;

    /**
     * Creates a new {@link ProximityKitPersister} that will
     * get a kit from the cloud and cache it to disk.
     *
     * @param context Application context
     * @param config the {@link KitConfig}
     */
    ProximityKitPersister(@NonNull Context context, @NonNull KitConfig config) {
        // A cache is created per persister; saved kits are keyed by the API URL, so loadCachedKit
        // reads them with the same key.
        kitCache = new KitCache(context);
        kitConfig = config;
        appContext = context;
    }

    /**
     * Loads the kit from the cloud in the background. Upon successfully downloading the kit or on failure
     * this will notify the specified callback.
     *
     * @param notifier a callback which gets notified when the download succeeds or fails
     */
    void loadKitFromCloud(@NonNull final SyncCallback notifier) {
        KitApi api = new KitApi(kitConfig.getApiUrl(), kitConfig.getApiToken(), appContext);
        KitAsynchApi task =
            new KitAsynchApi(
                api,
                new KitAsynchApiCallback() {
                    public void requestComplete(KitApi api) {
                        // A transport exception takes precedence over any response code, so the
                        // callback sees exactly one outcome.
                        if (api.getException() != null) {
                            notifier.didFailSync(api.getException());
                        } else {
                            switch (api.getResponseCode()) {
                                case HttpURLConnection.HTTP_OK:
                                    // == 200
                                    kitCache.save(kitConfig.getApiUrl(), api.getResponseString());
                                    notifier.didSync(api.getResponseKit());
                                    break;
                                case HttpURLConnection.HTTP_NOT_MODIFIED:
                                    // 304
                                    notifier.didSync(null);
                                    break;
                                default:
                                    // Every other status, including other 2xx codes, counts as a
                                    // failure and may trigger retries.
                                    notifier.didFailSync(
                                        new ProximityKitSyncException(
                                            "Failed to sync with HTTP response code "
                                                + api.getResponseCode()));
                                    break;
                            }
                        }
                    }
                });
        task.execute();
    }

    interface SyncCallback {
        void didSync(@Nullable Kit kit);

        void didFailSync(@NonNull Exception e);
    }
}
