package com.radiusnetworks.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.UUID;

public class DeviceMonitor {
    /**
     * A random id per process, used as the app id until setAppContext finds or stores a persisted
     * one.
     */
    private static final String APP_ID_BASE = UUID.randomUUID().toString();
    private static final String APP_ID_KEY = "rn_framework_app_id";
    /**
     * Shape is RELEASE+DISPLAY-INCREMENTAL.
     */
    private static final String DEVICE_BUILD = Build.VERSION.RELEASE + "+" + Build.DISPLAY + "-"
            + Build.VERSION.INCREMENTAL;
    private static final String DEVICE_PLATFORM = "android";
    private static final String FRAMEWORK_PREFERENCE_FILE = "rn_framework_app_info";
    private static final String TAG = "DeviceMonitor";
    /**
     * This runs during static initialization and reads UNKNOWN_VALUE_PLACEHOLDER; that works only
     * because the placeholder is a compile-time constant. The result is "unknown-unknown-unknown".
     */
    private static final String UNKNOWN_APP_VERSION = formatAppVersion(null, null, null);
    private static final String UNKNOWN_VALUE_PLACEHOLDER = "unknown";

    private static String DEVICE_MODEL;
    private static final String LEGACY_CK_DEVICE_ID_FILE = "device_id.xml";
    private static final String LEGACY_PK_APP_ID_KEY = "radius_proximity_device_id";
    private static final Object lock = new Object();
    @VisibleForTesting
    @Nullable
    volatile static Context appContext;

    @NonNull
    private static volatile String appId = APP_ID_BASE;

    @NonNull
    private static volatile String appVersion = UNKNOWN_APP_VERSION;


    static {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // This avoids repeating the manufacturer when the model name already starts with it.
        if(model.startsWith(manufacturer)){
            DEVICE_MODEL = Build.BRAND + " " + model;
        }
        else{
            DEVICE_MODEL = Build.BRAND + " " + manufacturer + " " + model;
        }
    }

    /**
     * Sets the application context required in order to access app specific details
     * such as a generated unique value used as an identifier for your app.
     * <strong>This must be set prior to calling any other methods
     * and should be done as early as possible. A good place to add the call is inside an overridden
     * <code>onCreate()</code> method. An example of extending Application is below.</strong>
     * <p>Example:</p>
     * <pre>public class MainApplication extends Application {
     *     &#064;Override
     *     public void onCreate(){
     *          super.onCreate();
     *          DeviceMonitor.setAppContext(this);
     *     }
     * }</pre>
     * @param context An app context
     */
    public static void setAppContext(@NonNull final Context context){
        if(context == null) throw new NullPointerException("context cannot be null");
        // Fast path: after the first call, later calls return without taking the lock; appContext
        // is volatile, so the double check is valid.
        if(appContext != null)          return;

        synchronized (lock) {
            if(appContext == null){

                // For safety's sake, make sure we operate on the application context only
                final Context app = context.getApplicationContext();
                // Legacy ids must be migrated before generateAppId reads the framework file, or an
                // existing id would be replaced by a new random one.
                cleanLegacyIds(app);
                generateAppId(app);
                generateAppVersion(app);
                // Set last, so the fast path above is only taken once the ids are read.
                appContext = app;
            }
        }
    }

    /**
     * <strong>For testing usage only!</strong>
     */
    @VisibleForTesting
    static void reset(){
        // Not synchronized with setAppContext; only meant for single-threaded tests.
        appId = APP_ID_BASE;
        appContext = null;
        appVersion = UNKNOWN_APP_VERSION;
    }

    private static void cleanLegacyIds(@NonNull final Context context){
        // Need to check for and migrate any found existing app ids
        initLegacyId(context);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            context.deleteSharedPreferences(LEGACY_CK_DEVICE_ID_FILE);
        }

        // Always use the current framework preference file for future saves
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(LEGACY_PK_APP_ID_KEY)
                .commit();
    }

    @NonNull
    private static String formatAppVersion(@Nullable String packageName,
                                           @Nullable String versionCode,
                                           @Nullable String versionName){

        packageName = (packageName == null ? UNKNOWN_VALUE_PLACEHOLDER : packageName);
        versionCode = (versionCode == null ? UNKNOWN_VALUE_PLACEHOLDER : versionCode);
        versionName = (versionName == null ? UNKNOWN_VALUE_PLACEHOLDER : versionName);

        return packageName + "-" + versionCode + "-" + versionName;
    }

    private static void generateAppId(@NonNull final Context context){
        final SharedPreferences prefs =
                context.getSharedPreferences(FRAMEWORK_PREFERENCE_FILE, Context.MODE_PRIVATE);

        String id = null;

        try {
            String existing = prefs.getString(APP_ID_KEY, null);
            // Round-tripping through UUID rejects a malformed stored value (the exception is
            // logged) and falls back to APP_ID_BASE.
            if(existing != null) id = UUID.fromString(existing).toString();
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while getting app id", e);
        }

        appId = ( (id == null) ? APP_ID_BASE : id );
        // The id is written back on every start, so a fallback id becomes persistent.
        if(!prefs.edit().putString(APP_ID_KEY, appId).commit()){
            Log.w(TAG, "App ID could not be written to persistent storage.");
        }
    }

    private static void generateAppVersion(@NonNull final Context context){
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();

        String versionCode = null;
        String versionName = null;

        try {
            final PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = String.valueOf(info.versionCode);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Invalid package name: " + packageName, e);
        }

        appVersion = formatAppVersion(packageName, versionCode, versionName);
    }

    private static void initLegacyId(@NonNull final Context context){

        // If the framework preference file has no app id yet, copy over the legacy
        // Proximity Kit id from the default shared preferences.

        final SharedPreferences legacyCKPrefs =
                context.getSharedPreferences(FRAMEWORK_PREFERENCE_FILE, Context.MODE_PRIVATE);
        if(legacyCKPrefs == null)                                       return;
        // Migrate only when no framework id exists, so an existing id is never overwritten.
        if( legacyCKPrefs.contains(DeviceMonitor.APP_ID_KEY) )          return;

        try {
            final SharedPreferences legacyPKPrefs =
                    PreferenceManager.getDefaultSharedPreferences(context);

            final String legacyId = legacyPKPrefs.getString(LEGACY_PK_APP_ID_KEY, null);
            // A null legacy id passed to putString removes the key, so nothing is stored.
            legacyCKPrefs.edit().putString(DeviceMonitor.APP_ID_KEY, legacyId).commit();
        } catch (Exception ignored) {}
    }


    public DeviceMonitor() {}

    @NonNull
    public String getAppId(){ return appId; }

    @NonNull
    public String getAppVersion(){ return appVersion; }

    @NonNull
    public String getBuild(){ return DEVICE_BUILD; }

    @NonNull
    public String getModel(){ return DEVICE_MODEL; }

    public boolean isBleAvailable(){
        final Context context = appContext;
        // Needs setAppContext to have run first; otherwise this throws.
        if(context == null) throw new IllegalStateException("Application context has not been set");

        // BLE scanning requires API 18, the release after JELLY_BEAN_MR1.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1
                        && context.getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }

    @NonNull
    public String getFrameworkVersion(){ return "0.14.0"; }

    @NonNull
    public String getPlatform(){ return DEVICE_PLATFORM; }
}
