package com.galtelio.jonasapp.staffapp.settle;

import android.provider.Settings;

import com.galtelio.jonasapp.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The stand-in server's test endpoints: the chits it holds (GET /__state) and its settings (POST /__config). */
final class Server {
    private Server() {}

    /**
     * Puts the server's seed data back, and gives the device the ANDROID_ID every real device has (the app sends it as
     * deviceID; CreateNewChit writes it into its JSON as text, "null" under Robolectric, which the server refuses).
     */
    static void reset() throws Exception {
        StandIn.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e771e0000000001");
    }

    /** The chit with this id as the server holds it (GetChits shape plus "closed"), or null. */
    static JsonObject chit(String chitID) throws Exception {
        HttpURLConnection connection = open("/__state");
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement chit : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("chits")) {
                if (chit.getAsJsonObject().get("chitID").getAsString().equals(chitID)) {
                    return chit.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static void config(String json) throws Exception {
        HttpURLConnection connection = open("/__config");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("the stand-in server refused " + json);
        }
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("https://localhost:" + StandIn.PORT + path).openConnection();
    }
}
