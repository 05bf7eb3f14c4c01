package com.galtelio.jonasapp.shared.Utils;

import com.google.gson.Gson;

/**
 * One plain Gson shared by the whole app, for request parameters, replies and the values kept in
 * shared preferences. It has no Expose filter: the stored models mark their fields
 * serialize=false, and those must still be written.
 */
public class GlobalGson {
    private static final Gson gson = new Gson();

    public static Gson get() {
        return gson;
    }

    public static Gson getGson() {
        return gson;
    }
}
