/*
 * Stand-in for the Foreground library (com.sjl.foreground, not served by any registry), written
 * from this project's callers: only the members they use. It follows the app's activities through
 * ActivityLifecycleCallbacks and tells its listeners when the app goes to the background (the last
 * started activity stops, not for a configuration change) and back to the foreground (an activity
 * starts while none is started).
 */
package com.sjl.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public final class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /** Returned by {@link #addListener(Listener)}; {@link #unbind()} removes that listener. */
    public interface Binding {
        void unbind();
    }

    private static Foreground sInstance;

    private final Application mApplication;
    private final List<Listener> mListeners = new ArrayList<>();
    private final Set<Activity> mStartedActivities = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    // get() is first called from an activity, so the app is taken to be in the foreground then.
    private boolean mForeground = true;

    private Foreground(Application application) {
        mApplication = application;
    }

    /**
     * Returns the instance for this Application, registering it for the activity callbacks on the
     * first call (and again when a new Application object is given, as in tests).
     */
    public static synchronized Foreground get(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            if (sInstance != null) {
                sInstance.mApplication.unregisterActivityLifecycleCallbacks(sInstance);
            }
            sInstance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public Binding addListener(final Listener listener) {
        mListeners.add(listener);
        return new Binding() {
            @Override
            public void unbind() {
                mListeners.remove(listener);
            }
        };
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities.add(activity);
        if (!mForeground) {
            mForeground = true;
            for (Listener listener : new ArrayList<>(mListeners)) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before get() was first called is not in the set; its stop says nothing.
        if (!mStartedActivities.remove(activity)) {
            return;
        }
        if (mStartedActivities.isEmpty() && !activity.isChangingConfigurations() && mForeground) {
            mForeground = false;
            for (Listener listener : new ArrayList<>(mListeners)) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
