package com.galtelio.jonasapp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the stand-in server (stubs/server) as its own process, once, unless one already listens. */
public final class StandIn {
    public static final int PORT = 18443;
    private static Process process;

    private StandIn() {}

    public static synchronized void start() throws Exception {
        if (process != null || listening()) {
            return;
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("standin.classpath"), "standin.StandInServer",
                "--port", String.valueOf(PORT),
                "--keystore", System.getProperty("standin.keystore"),
                "--data", System.getProperty("standin.data"))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("standin listening")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("the stand-in server did not start");
        }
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
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL("https://localhost:" + PORT + "/__reset").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("the stand-in server did not reset");
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("localhost", PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
