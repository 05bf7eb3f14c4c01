/*
 * Stand-in for Google Analytics (play-services-analytics, which no registry serves and whose
 * service is discontinued), written from this project's callers: only the members they use, plus
 * getHits for tests. A tracker keeps the values given to set (starting with "&tid", its tracking
 * id) and adds them to every hit it sends; each hit is kept as a Map unless the app is opted out.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mValues = new LinkedHashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mValues.put("&tid", trackingId);
    }

    /** Accepted and ignored: no exception handler is installed. */
    public void enableExceptionReporting(boolean enable) {
    }

    /** Adds the value to every later hit of this tracker; a null value removes the key. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    /** Keeps the tracker's values overlaid with params as one hit, unless the app is opted out. */
    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            hit = new LinkedHashMap<>(mValues);
        }
        if (params != null) {
            hit.putAll(params);
        }
        hit = Collections.unmodifiableMap(hit);
        if (mAnalytics.record(hit)) {
            synchronized (this) {
                mHits.add(hit);
            }
        }
    }

    /** The hits this tracker kept, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(mHits));
    }

    synchronized void clearHits() {
        mHits.clear();
    }
}
