package com.radiusnetworks.proximity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galtelio.jonasapp.StandIn;

import org.altbeacon.beacon.IntentHandler;
import org.altbeacon.beacon.Region;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test helpers of the kit: the stand-in server's kit, a fresh manager, waiting for replies. */
final class Kits {
    static final String BASE = "https://localhost:" + StandIn.PORT;
    static final String KIT_URL = BASE + "/kits/kit1";
    static final String TOKEN = "kit-token-1";

    private Kits() {}

    /** The configuration of the seed kit kit1. */
    static Map<String, Object> config() {
        Map<String, Object> config = new HashMap<>();
        config.put(KitConfig.CONFIG_API_URL, KIT_URL);
        config.put(KitConfig.CONFIG_API_TOKEN, TOKEN);
        return config;
    }

    /** A new manager of that configuration, the previous one stopped and its analytics cleared. */
    static ProximityKitManager manager(Map<String, Object> config) {
        ProximityKitManager.clearSingleton();
        return ProximityKitManager.getInstance(RuntimeEnvironment.getApplication(), new KitConfig(config));
    }

    /**
     * A started manager of kit1 on a device with Bluetooth LE, once its first sync has applied the
     * kit (so the kit's beacon regions are ranged and monitored).
     */
    static ProximityKitManager startedWithBeacons() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ProximityKitManager manager = manager(config());
        boolean[] synced = {false};
        manager.setProximityKitSyncNotifier(new ProximityKitSyncNotifier() {
            @Override
            public void didSync() {
                synced[0] = true;
            }

            @Override
            public void didFailSync(Exception e) {
            }
        });
        manager.start();
        if (!waitUntil(() -> synced[0], 10000)) {
            throw new AssertionError("the kit did not sync");
        }
        return manager;
    }

    /** The region the beacon manager ranges or monitors for the kit beacon with that identifier. */
    static Region region(ProximityKitManager manager, String identifier, boolean monitored) {
        for (Region region : monitored ? manager.getBeaconManager().getMonitoredRegions()
                : manager.getBeaconManager().getRangedRegions()) {
            if (region.getUniqueId().equals(identifier)) {
                return region;
            }
        }
        throw new AssertionError("no region " + identifier);
    }

    /** Hands scan results to the Android Beacon Library as its scan service does (ranging or monitoring data). */
    static void deliver(String key, android.os.Bundle data) {
        Intent intent = new Intent();
        intent.putExtra(key, data);
        new IntentHandler().convertIntentsToCallbacks(RuntimeEnvironment.getApplication(), intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most that long; then returns the condition. */
    static boolean waitUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Changes these fields of the stand-in server's kit kit1 (PUT /__kits/kit1); StandIn.reset() puts it back. */
    static void changeKit(String fields) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/__kits/kit1").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("the stand-in server refused the kit change " + fields);
        }
    }

    /** The stand-in server's test state (GET /__state). */
    static String serverState() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/__state").openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
