package com.radiusnetworks.proximity.api;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

/**
 * Runs a {@link KitApi} request off the main thread, then hands the api to the callback on the
 * main thread.
 */
public class KitAsynchApi extends AsyncTask<Void, Void, KitApi> {
    @NonNull
    private final KitApi api;
    @NonNull
    private final KitAsynchApiCallback callback;

    public KitAsynchApi(@NonNull KitApi api, @NonNull KitAsynchApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    protected KitApi doInBackground(Void... params) {
        api.request();
        return api;
    }

    @Override
    protected void onPostExecute(KitApi result) {
        callback.requestComplete(result);
    }
}
