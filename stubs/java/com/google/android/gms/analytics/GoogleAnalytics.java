/*
 * Stand-in for Google Analytics (play-services-analytics, which no registry serves and whose
 * service is discontinued), written from this project's callers: only the members they use, plus
 * getHits and clearHits for tests. Nothing is sent anywhere: each hit a Tracker is given is kept
 * in memory, in this one list for the whole app and in the tracker's own list. While the app is
 * opted out no hit is kept.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final List<Map<String, String>> mHits = new ArrayList<>();
    private final List<Tracker> mTrackers = new ArrayList<>();
    private boolean mAppOptOut;

    private GoogleAnalytics() {
    }

    /** The app's one instance (the context is not needed by this stand-in). */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Accepted and ignored: hits are never dispatched. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public synchronized boolean getAppOptOut() {
        return mAppOptOut;
    }

    public synchronized void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        mTrackers.add(tracker);
        return tracker;
    }

    /** Every hit kept so far, oldest first, from all trackers (each with "&tid", its tracking id). */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(mHits));
    }

    /** Forgets the hits kept so far (the trackers' own lists too). */
    public synchronized void clearHits() {
        mHits.clear();
        for (Tracker tracker : mTrackers) {
            tracker.clearHits();
        }
    }

    /** Keeps hit unless the app is opted out; returns whether it was kept. */
    synchronized boolean record(Map<String, String> hit) {
        if (mAppOptOut) {
            return false;
        }
        mHits.add(hit);
        return true;
    }
}
