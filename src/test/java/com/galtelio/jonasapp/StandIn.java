/*
 * Runs the test server as a child JVM on a fixed local port and gives tests three calls on it:
 * reset to seed data, change settings, and read back one chit. reset() starts the server itself,
 * while config() and chit() expect it to be up already. The Process handle is the only shared
 * state, and start() is synchronized so callers in this JVM spawn at most one server.
 */
package com.galtelio.jonasapp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the stand-in server (stubs/server) as its own process, once, unless one already listens. */
public final class StandIn {
    /**
     * Fixed port, used for the spawned server's --port argument, the HTTPS URLs built in open()
     * and the socket probe in listening().
     */
    public static final int PORT = 18443;
    /**
     * Set only when this JVM spawned the server; it stays null when another process already held
     * the port.
     */
    private static Process process;

    private StandIn() {}

    public static synchronized void start() throws Exception {
        // Either check skips the launch, so a repeated start(), or a server already running
        // elsewhere, costs at most one socket probe.
        if (process != null || listening()) {
            return;
        }
        // Uses the running JVM's own java binary. The three standin.* system properties must be
        // set, because ProcessBuilder rejects a null argument. Stderr is merged into stdout so one
        // reader sees all output.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("standin.classpath"), "standin.StandInServer",
                "--port", String.valueOf(PORT),
                "--keystore", System.getProperty("standin.keystore"),
                "--data", System.getProperty("standin.data"))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Blocks until the server prints its ready line and echoes any earlier output. A null line
        // means the process ended before it was ready.
        while ((line = out.readLine()) != null && !line.startsWith("standin listening")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("the stand-in server did not start");
        }
        // Keeps reading the rest of the output so the child never stalls on a full pipe. As a
        // daemon thread it does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** Starts the server if needed and puts its state back to the seed data, so each test starts from it. */
    public static void reset() throws Exception {
        start();
        post("/__reset", "");
    }

    /** Changes the server's settings (POST /__config); reset() puts them back. */
    public static void config(String json) throws Exception {
        post("/__config", json);
    }

    /** The chit whose field has this value, as the server holds it (GetChits shape plus "closed"), or null. */
    public static JsonObject chit(String field, String value) throws Exception {
        HttpURLConnection connection = open("/__state");
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement chit : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("chits")) {
                // Returns the first chit in server order whose field matches.
                if (chit.getAsJsonObject().get(field).getAsString().equals(value)) {
                    return chit.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void post(String path, String body) throws Exception {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode() sends the request, and any status other than 200 fails setup.
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("the stand-in server refused " + path + " " + body);
        }
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("https://localhost:" + PORT + path).openConnection();
    }

    /**
     * Only proves that something accepts TCP connections on PORT within 500 ms, not which program
     * it is.
     */
    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("localhost", PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
