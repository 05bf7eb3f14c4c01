package com.galtelio.jonasapp.shared.Managers;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Model.Mapping311;
import com.galtelio.jonasapp.memberapp.Model.Notification;
import com.galtelio.jonasapp.shared.Model.Club;
import com.galtelio.jonasapp.shared.Utils.GlobalGson;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.Member;
import com.galtelio.jonasapp.staffapp.Model.MenuCategory;
import com.galtelio.jonasapp.staffapp.Model.SalesAreaConfiguration;
import com.galtelio.jonasapp.staffapp.Model.UserLoginDetails_POS;
import com.galtelio.jonasapp.staffapp.Model.Workstation;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import cz.msebera.android.httpclient.util.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class AppManager extends Application {

    // Singleton
    private static volatile AppManager _singleton = null;
    private static Context _context = null;

    public static final String IDENTIFIER_TARGET_BLANK = "newtab:";
    public static final String IDENTIFIER_ATTACHMENT_PDF = "?e3pdf";

    public static final String IDENTIFIER_ETS_PAYMENT_INTEGRATION_DOMAIN = "app.emoney.com";

    public static final String APP_ID_JONAS_APP = "com.droid.mobile.jonasapp";
    public static final String APP_ID_JONAS_APP_UAT = "com.droid.mobile.jonasappuat";
    public static final String APP_ID_JONAS_APP_STAG = "com.droid.mobile.jonasappstag";
    public static final String APP_ID_JONAS_APP_ENCORE = "com.droid.mobile.jonasappencore";
    public static final String APP_ID_JONAS_APP_ENCORE_UAT = "com.droid.mobile.jonasappencoreuat";
    public static final String APP_ID_JONAS_APP_ENCORE_STAG = "com.droid.mobile.jonasappencorestag";

    public static final String APP_ID_CLUBHOUSE_ONLINE = "com.droid.mobile.clubhouseonline";
    public static final String APP_ID_CLUBHOUSE_ONLINE_UAT = "com.droid.mobile.clubhouseonlineuat";
    public static final String APP_ID_CLUBHOUSE_ONLINE_STAG = "com.droid.mobile.clubhouseonlinestag";

    public static final String APP_ID_POS_ON_BROWSER = "com.droid.mobile.posonbrowser";

    public static final String GOOGLE_ANALYTICS_TEST_CODE_CHO = "YOUR_GA_TEST_TRACKING_ID_CHO";
    public static final String GOOGLE_ANALYTICS_TEST_CODE_CLUB = "YOUR_GA_TEST_TRACKING_ID_CLUB";

    // flag for using the test Google Analytics tracking codes
    public static final int GOOGLE_ANALYTICS_USE_TEST_TRACKING_CODES = 0;

    // this constants that relate to the calling/sending of beacon device data to the
    // CHO beacon api service
    public static final int BEACON_API_CALL_DELAY_GET_AUTHENTICATION_TOKEN = 0;

    public static final int BEACON_API_TIMEOUT_OUT_OF_RANGE_APP_BACKGROUND = 2;
    public static final int BEACON_API_TIMEOUT_OUT_OF_RANGE_APP_FOREGROUND = 6;

    public static final int BEACON_API_CALL_DELAY_GET_ALL_BEACONS = 3000;
    public static final int BEACON_API_CALL_DELAY_CHECKIN_ENCORE_ACTIVITY_TRACKING = 6000;

    public static final String CHO_SERVER_API_CREDENTIAL_KEY = "YOUR_CHO_SERVER_API_KEY";
    public static final String BEACON_API_DEVICE_TYPE_BEACON = "Beacon";
    public static final String BEACON_API_CREDENTIAL_USERNAME = "YOUR_BEACON_API_USERNAME";
    public static final String BEACON_API_CREDENTIAL_PASSWORD = "YOUR_BEACON_API_PASSWORD";
    public static final String BEACON_API_CREDENTIAL_GRANT_TYPE = "password";

    // these constants define values used for Google Analytics
    public static final String GA_EVENT_CATEGORY_MOBILE_APP_OPENS = "Mobile App Opens";
    public static final String GA_EVENT_CATEGORY_MOBILE_APP_PAGE_LOADS = "Mobile App Page Loads";
    public static final String GA_EVENT_CATEGORY_MOBILE_APP_NAVIGATION_TOUCHES = "Mobile App Navigation Touches";

    public static final String GA_EVENT_ACTION_MOBILE_APP_OPENS = "App Opened";
    public static final String GA_EVENT_ACTION_MOBILE_APP_PAGE_LOADS = "Viewed ";
    public static final String GA_EVENT_ACTION_MOBILE_APP_NAVIGATION_TOUCHES = "Tapped ";

    // pixel colors used when drawing generated codes as bitmaps
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    // local notification handling
    private static Integer _notificationCount = 0;

    // this array list will store the notifications of the current user in memory
    private ArrayList<Notification> _notificationList = new ArrayList<Notification>();

    // android phone screen timeout default
    public static final int DEVICE_SCREEN_TIMEOUT_DEFAULT = 60000;  // 1 minute

    // Our view screen timeout when we need the phone screen to stay on after the app
    // enters the foreground or has been re-opened by the user (ex. after a push
    // notification has been received or user has logged into the app, etc)
    public static final int DEVICE_SCREEN_TIMEOUT_KEEP_ON = Integer.MAX_VALUE;

    public static final int DEVICE_SCREEN_TIMEOUT_CUSTOM = 10000;  // 10 seconds

    // the app will wait a few seconds before setting its view screen timeout back to what the phone's original screen timeout value was after
    // the app was suspended, etc
    public static final int DEVICE_SCREEN_TIMEOUT_SET_DELAY = 12000;

    // this is where the original brightness of the device before the app changes it, will be stored
    private static int _deviceOriginalBrightness;
    private static boolean _deviceOriginalAutoBrightnessStatus;

    // the represents the app context (ie. view) that is active
    private static Context _mainActivityContext;
    private static Context _mainPOSActivityContext;

    // this is how the application will turn the phone screen on/off
    private static PowerManager powerManager = null;
    private static PowerManager.WakeLock powerManagerWakeLock = null;

    // this will represent the default phone screen timeout value, we will update it to the current value set by the user
    private static int deviceScreenTimeout = DEVICE_SCREEN_TIMEOUT_DEFAULT;

    // this value will represent the status of native/low level activity tracking
    private static boolean isActivityTrackingEnabled = false;

    // this value will represent the status of the whole application, this flag is necessary
    // so that we can prevent apis from being called when the app is backgrounded or
    // not visible on the screen
    private static boolean isAppSuspended = false;

    // the custom web view will check if a page in a web view has finished
    // loading, this value will represent this status
    private static boolean _didFinishLoadingPageOnWebView = true;

    // the custom web view will check if a user tapped on screen, if this value
    // is ever set to true, this indicates that the user opened a link,
    // based on this status, it then tells us whether should reload the
    // page after it has finished loading it or not for the target blank, etc logic
    private static boolean _didTapOnWebView = false;

    // the custom web view will check if a page in a web view has finished redirecting
    // urls, this value will represent this status
    private static boolean _didRedirectToPageOnWebView = false;

    // indicates whether the user's login status has changed
    private static boolean _didUserLoginStatusChanged = false;

    // persistent cookie store of the asynchronous http client
    private static PersistentCookieStore _cookieStore = null;

    // whether the device should be registered for notifications on the server
    private static boolean _registerNotif = true;

    // 311 tickets scanning
    private static Mapping311 _selected311Mapping;
    // window and content resolver used when changing the screen brightness
    private static Window _window;
    private static ContentResolver _cResolver;

    // fonts loaded from the app's assets
    private static Typeface _headerFont;
    private static Typeface _leftMenuFont;
    private static Typeface _leftMenuUserFont;
    private static Typeface _311Font;

    // this allows us to use google analytics, as well
    private static GoogleAnalytics _analytics = null;
    private static Tracker _tracker_CHO = null;
    private static Tracker _tracker_Club = null;

    // whether check-ins are allowed while the app is paused
    private static boolean _allowCheckInWhenAppPaused = false;

    // access token for the beacon api service
    public String beacon_APIAccessToken = "";

    // dictionary of ranged observed beacons in memory, will be used to do certain work with these beacons, check in/out, etc
    public Map<String, Object> beaconsRanged = new HashMap<String, Object>();

    // JSON list of beacons that we get from the beacon api service endpoint
    public JSONArray beaconsFromAPI = null;

    // when set, a fixed device id is used instead of the device's own id
    public boolean useAppReviewDeviceID_JCM = false;

    public static AppManager getSharedInstance() {
        // This uses double-checked locking: the lock is only taken while the instance is still
        // null, and the second check stops two threads that both saw null from each creating an
        // instance.
        if (_singleton == null) {
            synchronized (AppManager.class) {
                if (_singleton == null) {
                    _singleton = new AppManager();
                }
            }
        }
        return _singleton;
    }

    /**
     * The constructor is private so that only getSharedInstance creates the instance. Building it
     * reads the shared preferences, so _context must already be set before the first call to
     * getSharedInstance.
     */
    private AppManager() {

        // load the notifications relative to the current user that is logged in
        loadNotificationList();
    }

    public PopupMenu getCustomPopupMenu(Context context, View view) {
        PopupMenu menu = new PopupMenu(context, view);
        try {
            Field[] fields = menu.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Only the first field named "mPopup" is used, and the loop stops there.
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    // The helper class is found through its runtime class name, and
                    // setForceShowIcon is called on it by reflection so the icons show next to the
                    // items. Any failure, such as the field missing in another support library
                    // build, is logged, and a plain menu without icons is returned.
                    Class<?> popupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = popupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return menu;
    }

    public static Context getAppContext() {
        return AppManager._context;
    }

    public static void setAppContext(Context context) {
        AppManager._context = context;
    }

    public static void setAppStatusBarColor(Activity activity){
        // The status bar colour can only be set from Lollipop on. On older versions the window is
        // left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(activity.getResources().getColor(R.color.StatusBarColor));
        }
    }

    public static Object getAppVersion(Context context){
        Object version = null;
      try {
        // The version name is returned as an Object, and it is null when the package cannot be
        // found.
        version = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
         nameNotFoundException.printStackTrace();
      }
        return version;
    }

    public static Context getMainActivityContext() {
        return _mainActivityContext;
    }

    public static void setMainActivityContext(Context value) {
        _mainActivityContext = value;
    }

    public static Context getMainPOSActivityContext() {
        return _mainPOSActivityContext;
    }

    public static void setMainPOSActivityContext(Context value) {
        _mainPOSActivityContext = value;
    }

    public static String getDeviceID() {

        String deviceID;
        // When the app review flag is set, a fixed id replaces ANDROID_ID, so every device reports
        // the same id to the server.
        if (AppManager.getSharedInstance().useAppReviewDeviceID_JCM) {
            deviceID = "d5c3583430ce6db2";
        } else {
            deviceID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceID;
    }

    public static String getDeviceInfo() {
        String deviceInfo = "";

        try {
            deviceInfo = "Device Info:\"" + android.os.Build.MANUFACTURER + "\",\"" + android.os.Build.BRAND + "\",\"" + android.os.Build.MODEL + "\",\"" + android.os.Build.PRODUCT + "\",\"" + android.os.Build.DEVICE + "\",\"" + android.os.Build.DISPLAY + "\",\"" + android.os.Build.HARDWARE + "\",\"" + android.os.Build.SERIAL + "\",\"" + android.os.Build.USER + "\",\"" + android.os.Build.VERSION.CODENAME + "\",\"" + android.os.Build.VERSION.SDK + "\"";
        } catch (Exception ex) {
            deviceInfo = "Could not get device info with exception:" + ex.getMessage();
        }

        return deviceInfo;
    }

    public static String getDeviceSystemVersion() {
        return android.os.Build.VERSION.CODENAME;
    }

    public static void initGoogleAnalytics() {
        if (AppManager.getAppContext() == null) {
            return;
        }

        _analytics = GoogleAnalytics.getInstance(AppManager.getAppContext());
        // Hits are sent in batches every 120 seconds.
        _analytics.setLocalDispatchPeriod(120); // set the interval for dispatching to the server in seconds
    }

    public static boolean getUserOptOutForGoogleAnalytics() {
        if (_analytics == null) {
            // Without analytics this reports the user as opted out, so callers act as if tracking
            // were off.
            return true; // always return true if we cannot start analytics
        }

        return _analytics.getAppOptOut();
    }

    public static void setUserOptOutForGoogleAnalytics(boolean status) {
        if (_analytics == null) {
            return; // cannot continue analytics is disabled
        }

        _analytics.setAppOptOut(status);
    }

    public static void sendGoogleAnalyticsEventTracking(String host, String category, String action, String label, Integer value) {
        if (_analytics == null) {
            return;
        }

        String code_CHO = AppManager.getGoogleAnalyticsCode_CHO();

        if (TextUtils.isEmpty(code_CHO)) {
            return;
        }

        // Each tracker is created lazily, on the first event after a tracking code has been saved.
        // A code that changes later is not picked up by a tracker that already exists.
        if (_tracker_CHO == null) {
            _tracker_CHO = _analytics.newTracker(code_CHO);
            _tracker_CHO.enableExceptionReporting(true);
        }

        // sets and then clears custom dimensions and metrics for the next tracker call if they were set
        _tracker_CHO.set("&dh", host);
        _tracker_CHO.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());

        // now, send with club tracking code, if applicable
        String code_Club = AppManager.getGoogleAnalyticsCode_Club();

        // The club event is only sent after a CHO event. When the CHO code is empty, neither event
        // goes out.
        if (TextUtils.isEmpty(code_Club)) {
            return;
        }

        if (_tracker_Club == null) {
            _tracker_Club = _analytics.newTracker(code_Club);
        }

        // sets and then clears custom dimensions and metrics for the next tracker call if they were set
        _tracker_Club.set("&dh", host);
        _tracker_Club.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    // modify given url further and return it to the user
    public static String getEncoreBaseAPI() {
        String baseUrl = AppManager.getEncoreRestApiURL();
        // An empty stored url becomes "/".
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        return baseUrl;
    }

    public static String getEncoreActivityTrackingAPI() {
        String baseUrl = AppManager.getEncoreRestApiURL();
        String tenantKey = AppManager.getEncoreTenantKey();

        if (!baseUrl.endsWith("/")) {
            baseUrl += "/" + tenantKey + "/encore/activitytracking/";
        } else {
            baseUrl += tenantKey + "/encore/activitytracking/";
        }

        return baseUrl;
    }

    public static String getEncoreSysAdminAPI() {
        String baseUrl = AppManager.getEncoreRestApiURL();
        String tenantKey = AppManager.getEncoreTenantKey();

        if (!baseUrl.endsWith("/")) {
            baseUrl += "/" + tenantKey + "/encore/sysadmin/";
        } else {
            baseUrl += tenantKey + "/encore/sysadmin/";
        }

        return baseUrl;
    }

    public static int getAppOrientationMask() {
        int orientationMask = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        String appOrientation = AppManager.getSharedPreferenceValue("appOrientationMask", "");
        // Only the stored value "appOrientationMask_All" allows every orientation. Anything else,
        // including an empty value, gives sensor landscape.
        if (appOrientation.equals("appOrientationMask_All")) {
            orientationMask = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }

        return orientationMask;
    }

    public static void setAppOrientationMask(int mask) {
        // Any mask other than these two is stored as an empty value, and the getter reads that
        // back as landscape.
        if (mask == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            AppManager.setSharedPreferenceValue("appOrientationMask", "appOrientationMask_All");
        } else if (mask == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            AppManager.setSharedPreferenceValue("appOrientationMask", "appOrientationMask_Landscape");
        } else {
            AppManager.setSharedPreferenceValue("appOrientationMask", "");
        }
    }

    public static boolean getJCM_POSonBrowser_isAppSuspendedStatus() {
        return AppManager.isAppSuspended;
    }

    public static void setJCM_POSonBrowser_isAppSuspendedStatus(boolean value) {
        AppManager.isAppSuspended = value;
    }

    public static String getJCM_POSonBrowser_BaseUrl() {
        return AppManager.getSharedPreferenceValue("JCM_POSonBrowser_BaseUrl","");
    }

    public static void setJCM_POSonBrowser_BaseUrl(String value) {
        AppManager.setSharedPreferenceValue("JCM_POSonBrowser_BaseUrl",value);
    }

    public static String getJCM_POSonBrowser_TerminalID() {
        return AppManager.getSharedPreferenceValue("JCM_POSonBrowser_TerminalID","");
    }

    public static void setJCM_POSonBrowser_TerminalID(String value) {
        AppManager.setSharedPreferenceValue("JCM_POSonBrowser_TerminalID",value);
    }

    public static String getJCM_POSonBrowser_Url() {
        String baseUrl = getJCM_POSonBrowser_BaseUrl();
        String terminalID = getJCM_POSonBrowser_TerminalID();

        String jcmUrl = "";
        jcmUrl += baseUrl;

        if (!terminalID.isEmpty()) {

            if (!jcmUrl.endsWith("/")) {
                jcmUrl += ("/?ID=" + terminalID);
            } else {
                jcmUrl += ("?ID=" + terminalID);
            }

        }

        return jcmUrl;
    }

    public ArrayList<Notification> getNotificationList() {

        // if the list is ever null, just initialize but we really should never have this happen
        if (_notificationList == null) {
            _notificationList = new ArrayList<Notification>();
        }

        return _notificationList;
    }

    public void setNotificationList(ArrayList<Notification> value) {
        _notificationList = value;
    }

    public void loadNotificationList() {

        // get the user id of the person who last logged in
        Integer userID = AppManager.getUserID();
        // A stored UserID of 0 or below means nobody is logged in. In that case the in-memory list
        // is left exactly as it was.
        if (userID <= 0) {
            return; // no user is logged in, when 0
        }

        // the key of the user notification hash map
        String key = userID.toString();

        // get the saved notification list of this user
        Object userNotificationList = AppManager.getUserNotificationList().get(key);
        if (userNotificationList != null) {
            // The stored list of the logged-in user replaces the in-memory one. When nothing is
            // stored for that user, the current list is emptied instead, so no other user's
            // notifications stay on screen.
            _notificationList = (ArrayList<Notification>) userNotificationList;
        } else {
            _notificationList.clear();
        }
    }

    public void updateUserNotificationList() {

        HashMap<String, ArrayList<Notification>> value = AppManager.getUserNotificationList();
        Integer userID = AppManager.getUserID();
        if (userID > 0) {
            String key = userID.toString();
            ArrayList<Notification> list = _notificationList;
            // An empty list removes the user's entry, so the stored map only holds users who have
            // notifications. Nothing is written when no user is logged in.
            if (list.size() > 0) {
                value.put(key, list);
            } else {
                value.remove(key); // since the list for this user is empty, remove the details in this hash map now
            }

            AppManager.setUserNotificationList(value);
        }
    }

    public static String getAppID() {
        // With no context set, the app id is empty, so every target check returns false.
        if (_context == null) {
            return "";
        }

        String appID = _context.getPackageName();
        return appID;
    }

    public static boolean isClubHouseOnlineAppTarget() {
        String appID = AppManager.getAppID();
        boolean isClubHouseOnlineTarget = appID.equals(APP_ID_CLUBHOUSE_ONLINE) || appID.equals(APP_ID_CLUBHOUSE_ONLINE_UAT) || appID.equals(APP_ID_CLUBHOUSE_ONLINE_STAG);

        return isClubHouseOnlineTarget;
    }

    public static boolean isJonasAppTarget() {
        String appID = AppManager.getAppID();
        boolean isJonasAppTarget = appID.contains(APP_ID_JONAS_APP);

        return isJonasAppTarget;
    }

    public static boolean isJonasAppEncoreProdTarget() {
        String appID = AppManager.getAppID();
        boolean isJonasAppProduction = appID.equals(APP_ID_JONAS_APP_ENCORE);

        return isJonasAppProduction;
    }

    public static boolean isJonasAppEncoreTarget() {
        String appID = AppManager.getAppID();
        boolean isJonasAppTarget = appID.equals(APP_ID_JONAS_APP_ENCORE) || appID.equals(APP_ID_JONAS_APP_ENCORE_UAT) || appID.equals(APP_ID_JONAS_APP_ENCORE_STAG);

        return isJonasAppTarget;
    }

    public static boolean isJonasAppJCMProdTarget() {
        String appID = AppManager.getAppID();
        boolean isJonasAppProductionTarget = appID.equals(APP_ID_JONAS_APP);

        return isJonasAppProductionTarget;
    }

    public static boolean isJonasAppJCMTarget() {
        String appID = AppManager.getAppID();
        boolean isJonasAppTarget = appID.equals(APP_ID_JONAS_APP) || appID.equals(APP_ID_JONAS_APP_UAT) || appID.equals(APP_ID_JONAS_APP_STAG);

        return isJonasAppTarget;
    }

    public static boolean isPOSonBrowserAppTarget() {
        String appID = AppManager.getAppID();
        boolean isPOSonBrowserTarget = appID.equals(APP_ID_POS_ON_BROWSER);

        return isPOSonBrowserTarget;
    }

    // will return the string from successful date to string conversion, such as '12/01/2014'
    public static String convertDateToString(Date date, String format) {
        // The pattern uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        // get the Date forced into only date with zeroes on the time part
        String dateString = formatter.format(date);

        return dateString;
    }

    // return the count of numbers of days between two dates
    public static long getDaysBetweenDates(Date beginDate, Date endDate) {

        // variables
        Calendar calendarBeginDate = Calendar.getInstance();
        calendarBeginDate.setTime(beginDate);

        Calendar calendarEndDate = Calendar.getInstance();
        calendarEndDate.setTime(endDate);

        // get the milliseconds since January 1, 1970, for each date and then subtract the milliseconds between the two of them
        long milliseconds1 = calendarBeginDate.getTimeInMillis();
        long milliseconds2 = calendarEndDate.getTimeInMillis();
        // The sign follows begin minus end, so the count is positive when beginDate is later than
        // endDate. For example, begin on the 10th and end on the 7th gives 3, and swapping them
        // gives -3.
        long diff = milliseconds1 - milliseconds2;

        // convert the difference in milliseconds to a difference of days
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);

        return diffDays;
    }

    public static int dp2px(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, _context.getResources().getDisplayMetrics());
    }

    public static boolean getAllowCheckInWhenAppPaused() {
        return _allowCheckInWhenAppPaused;
    }

    public static void setAllowCheckInWhenAppPaused(boolean value) {
        _allowCheckInWhenAppPaused = value;
    }

    public static boolean canWriteToSystemSettings() {
        return Settings.System.canWrite(getAppContext());
    }

    // brightness variable values between 0 - 255 range
    private static void setBrightness(int brightness) {

        boolean canWrite = AppManager.canWriteToSystemSettings();
        if (!canWrite) {
            return; // if you cannot write to system settings, don't continue
        }

        Settings.System.putInt(_cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        // This uses the window and resolver stored by setDeviceScreenBrightness, so that method
        // has to have run first. The restore method updates only the resolver, not the window.
        WindowManager.LayoutParams attributes = _window.getAttributes();
        // Window brightness is a fraction from 0 to 1. For example, 128 gives about 0.50 and 255
        // gives 1.0.
        attributes.screenBrightness = brightness / 255.0f;
        _window.setAttributes(attributes);
    }

    // this will set the brightness when app enters its main screen/activity
    public static void setDeviceScreenBrightness(int value, Activity activity) {

        boolean canWrite = AppManager.canWriteToSystemSettings();
        if (!canWrite) {
            return; // if you cannot write to system settings, don't continue
        }

        // The content resolver and window of this activity are kept in static fields.
        // setBrightness relies on them afterwards.
        _cResolver = activity.getContentResolver();
        _window = activity.getWindow();

        // The original auto-brightness mode is recorded before the mode is forced to manual.
        // Reversing these two lines would record manual as the original mode, and the restore
        // would never turn auto-brightness back on.
        _deviceOriginalAutoBrightnessStatus = Settings.System.getInt(_cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        // set system brightness
        Settings.System.putInt(_cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        // now, try setting the brightness to the higher of both values, get current system brightness, first
        try {
            // A missing brightness setting leaves _deviceOriginalBrightness at its earlier value,
            // 0 on a first run, and the restore method will then write that value.
            _deviceOriginalBrightness = Settings.System.getInt(_cResolver, Settings.System.SCREEN_BRIGHTNESS);
            // Brightness is only raised, never lowered. If the device is already brighter than the
            // value, it is left as it is, but the original level is still kept for the later
            // restore.
            if (_deviceOriginalBrightness < value) {
                AppManager.setBrightness(value);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    // this will restore the brightness the device had before the app changed it
    public static void setDeviceOriginalScreenBrightness(Activity activity) {

        boolean canWrite = AppManager.canWriteToSystemSettings();
        if (!canWrite) {
            return; // if you cannot write to system settings, don't continue
        }

        _cResolver = activity.getContentResolver();

        // now, set back the automatic brightness setting back to what it was
        if (_deviceOriginalAutoBrightnessStatus) {
            Settings.System.putInt(_cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(_cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        // now, set screen brightness to what it was before the app entered into its main activity
        AppManager.setBrightness(_deviceOriginalBrightness);
    }

    // simple method just to check/initialize the power manager
    private static void initPowerManager() {

        // before doing anything, check/initialize our power manager instance
        if (powerManager == null) {
            powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
            // The wake lock is created once, together with the manager, on the first call.
            // ACQUIRE_CAUSES_WAKEUP makes acquire() turn the screen on instead of only keeping it
            // on.
            powerManagerWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyPowerManagerWakeLock");
        }
    }

    // this will return where the device screen is currently on/off. If the screen is on, it will return true, otherwise false
    public static boolean isDeviceScreenTurnedOn() {
        // before doing anything, check/initialize our power manager instance
        initPowerManager();

        return powerManager.isInteractive();
    }

    // set the screen status and timeout back to what it was when the app was being shutdown
    public static void resetScreenStatusAndTimeout(Activity activity) {
        // release the wake lock if it is held, then revert back to the original screen timeout
        if (powerManagerWakeLock != null && powerManagerWakeLock.isHeld()) {
            powerManagerWakeLock.release();
        }

        setDeviceScreenTimeout(activity, AppManager.deviceScreenTimeout);
    }

    // we can get the current android phone screen timeout value with this method, this method will return a value which will be value below the maximum integer value
    public static int getDeviceScreenTimeout(Activity activity) {


        try {
            int screenTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

            // the timeout would be the maximum integer or our custom timeout value
            if (screenTimeout != DEVICE_SCREEN_TIMEOUT_CUSTOM && screenTimeout != DEVICE_SCREEN_TIMEOUT_KEEP_ON) {
                AppManager.deviceScreenTimeout = screenTimeout;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return deviceScreenTimeout;
    }

    // we can set the current android phone screen timeout value with this method
    public static void setDeviceScreenTimeout(Activity activity, int screenTimeout) {

        boolean canWrite = AppManager.canWriteToSystemSettings();
        if (!canWrite) {
            return; // if you cannot write to system settings, don't continue
        }

        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
    }

    // we can turn the phone screen on when the app needs to show what's being displayed on the phones screen
    public static void turnDeviceScreenOn() {

        boolean canWrite = AppManager.canWriteToSystemSettings();
        if (!canWrite) {
            return; // if you cannot write to system settings, don't continue
        }

        // if the screen is already on, no need to continue
        if (AppManager.isDeviceScreenTurnedOn()) {
            return;
        }

        // before doing anything, check/initialize our power manager instance
        initPowerManager();

        // if the power manager is not actually being used anymore to control the lock on the phone screen, re-use it now
        if (powerManagerWakeLock.isHeld() == false) {
            powerManagerWakeLock.acquire();
        }
    }

    // we can let the phone screen turn off when the app is suspended/terminated by shortening the screen timeout for a while
    public static void turnDeviceScreenOff(final Activity activity) {

        // let go the power manager's current lock on the phone screen if it is not actually being used anymore to control the lock on the phone screen
        if (powerManagerWakeLock != null && powerManagerWakeLock.isHeld()) {
            powerManagerWakeLock.release();

            // before we set our custom view screen timeout, keep the current phone screen timeout
            AppManager.getDeviceScreenTimeout(activity);

            // change our default set phone timeout to a shorter, arbitrary custom value
            setDeviceScreenTimeout(activity, DEVICE_SCREEN_TIMEOUT_CUSTOM);

            // now, delay for 12 seconds before setting back our original timeout value
            Handler handler = new Handler();
            // After 12000 ms the kept timeout is written back. This only happens when the wake
            // lock was held, so calling this method when no lock is held changes nothing.
            handler.postDelayed(new Runnable() {
                public void run() {
                    AppManager.setDeviceScreenTimeout(activity, AppManager.deviceScreenTimeout);
                }
            }, AppManager.DEVICE_SCREEN_TIMEOUT_SET_DELAY); // specify the number of milliseconds this thread should be delayed
        }
    }

    public static boolean isConnectedToInternet(Context context) {

        boolean status = false;
        // The network counts as connected only when an active network exists and reports that it
        // is connected. When there is no connectivity service, the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                status = true;
            } else {
                status = false;
            }
        }

        return status;
    }

    private static SharedPreferences _sharedPrefs = null;
    private static SharedPreferences.Editor _sharedPrefsEditor = null;

    private static SharedPreferences getSharedPreferences() {
        if (_sharedPrefs == null) {
            _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        }
        return _sharedPrefs;
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor() {
        if (_sharedPrefsEditor == null) {
            _sharedPrefsEditor = getSharedPreferences().edit();
        }
        return _sharedPrefsEditor;
    }

    private static String getSharedPreferenceValue(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    private static boolean getSharedPreferenceValue(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    private static Set<String> getSharedPreferenceValue(String key) {
        // A missing key returns a new empty set, so the trusted host list is never null.
        return getSharedPreferences().getStringSet(key, new HashSet<String>());
    }

    private static void setSharedPreferenceValue(String key, String value) {
        getSharedPreferencesEditor().putString(key, value);
        // Every setter commits right away, through one shared editor. commit writes synchronously,
        // so the value is on disk before the method returns.
        getSharedPreferencesEditor().commit();
    }

    private static void setSharedPreferenceValue(String key, boolean value) {
        getSharedPreferencesEditor().putBoolean(key, value);
        getSharedPreferencesEditor().commit();
    }

    private static void setSharedPreferenceValue(String key, Set<String> value) {
        getSharedPreferencesEditor().putStringSet(key, value);
        getSharedPreferencesEditor().commit();
    }

    public static ArrayList<String> getAppSubDomainList() {

        String subDomainListJSONString = AppManager.getSharedPreferenceValue("AppSubDomainList", "");
        ArrayList<String> subDomainList = new ArrayList<String>();

        JSONArray jsonSubDomainList;
        try {
            // An empty or malformed stored value makes the JSONArray throw. The method then
            // returns null instead of an empty list, and isWebViewURL_subDomain treats that null
            // as "no match".
            jsonSubDomainList = new JSONArray(subDomainListJSONString);
            Integer count = jsonSubDomainList.length();
            for (int index = 0; index < count; index++) {
                subDomainList.add(jsonSubDomainList.getString(index));
            }

        } catch (JSONException e) {
            return null;
        }

        return subDomainList;
    }

    public static void setAppSubDomainList(JSONArray jsonSubDomainList) {
        AppManager.setSharedPreferenceValue("AppSubDomainList", jsonSubDomainList.toString());
    }

    public static String getCHOAuthenticationID() {
        return AppManager.getSharedPreferenceValue("CHOAuthenticationID", "");
    }

    public static void setCHOAuthenticationID(String value) { AppManager.setSharedPreferenceValue("CHOAuthenticationID", value); }

    public static String getDeviceToken() {
        return AppManager.getSharedPreferenceValue("DeviceToken", "");
    }

    public static void setDeviceToken(String value) { AppManager.setSharedPreferenceValue("DeviceToken", value); }

    public static String getGoogleAnalyticsCode_CHO() {
        return AppManager.getSharedPreferenceValue("GoogleAnalyticsCode_CHO", "");
    }

    public static void setGoogleAnalyticsCode_CHO(String value) {
        AppManager.setSharedPreferenceValue("GoogleAnalyticsCode_CHO", value);
    }

    public static String getGoogleAnalyticsCode_Club() {
        return AppManager.getSharedPreferenceValue("GoogleAnalyticsCode_Club", "");
    }

    public static void setGoogleAnalyticsCode_Club(String value) {
        AppManager.setSharedPreferenceValue("GoogleAnalyticsCode_Club", value);
    }

    public static boolean getHasUserRespondedForGoogleAnalyticsPermission() {
        return AppManager.getSharedPreferenceValue("HasUserRespondedForGoogleAnalyticsPermission", false);
    }

    public static void setHasUserRespondedForGoogleAnalyticsPermission(boolean value) {
        AppManager.setSharedPreferenceValue("HasUserRespondedForGoogleAnalyticsPermission", value);
    }

    public static boolean getIsAppAllowedForGoogleAnalytics() {
        return AppManager.getSharedPreferenceValue("IsAllowedForGoogleAnalyticsTracking", false);
    }

    public static void setIsAppAllowedForGoogleAnalytics(boolean value) {
        AppManager.setSharedPreferenceValue("IsAllowedForGoogleAnalyticsTracking", value);
    }

    public static boolean getHasUserRespondedForActivityTrackingPermission_Bluetooth() {
        return AppManager.getSharedPreferenceValue("HasUserRespondedForActivityTrackingPermission_Bluetooth", false);
    }

    public static void setHasUserRespondedForActivityTrackingPermission_Bluetooth(boolean value) {
        AppManager.setSharedPreferenceValue("HasUserRespondedForActivityTrackingPermission_Bluetooth", value);
    }

    public static boolean getHasUserRespondedForActivityTrackingPermission_Location() {
        return AppManager.getSharedPreferenceValue("HasUserRespondedForActivityTrackingPermission_Location", false);
    }

    public static void setHasUserRespondedForActivityTrackingPermission_Location(boolean value) {
        AppManager.setSharedPreferenceValue("HasUserRespondedForActivityTrackingPermission_Location", value);
    }

    public static boolean getHasUserRespondedForActivityTrackingPermission_WriteSettings() {
        return AppManager.getSharedPreferenceValue("HasUserRespondedForActivityTrackingPermission_WriteSettings", false);
    }

    public static void setHasUserRespondedForActivityTrackingPermission_WriteSettings(boolean value) {
        AppManager.setSharedPreferenceValue("HasUserRespondedForActivityTrackingPermission_WriteSettings", value);
    }

    public static boolean getHasUserRespondedForWriteSettingsPermission() {
        return AppManager.getSharedPreferenceValue("HasUserRespondedForWriteSettingsPermission", false);
    }

    public static void setHasUserRespondedForWriteSettingsPermission(boolean value) {
        AppManager.setSharedPreferenceValue("HasUserRespondedForWriteSettingsPermission", value);
    }

    public static String getFirebaseToken() {
        return AppManager.getSharedPreferenceValue("FirebaseToken", "");
    }

    public static void setFirebaseToken(String value) { AppManager.setSharedPreferenceValue("FirebaseToken", value); }

    public static List<String> getListTrustedHosts() {
        Set<String> trustedHosts = AppManager.getSharedPreferenceValue("TrustedHosts");
        List<String> trustedHostList = new ArrayList<String>(trustedHosts);

        return trustedHostList;
    }

    public static void setListTrustedHosts(List<String> value) {
        // The trusted hosts are stored as a set, so duplicates are dropped and their order is not
        // kept when they are read back.
        Set<String> trustedHosts = new HashSet<String>(value);
        AppManager.setSharedPreferenceValue("TrustedHosts", trustedHosts);
    }

    public static HashMap<String, ArrayList<Notification>> getUserNotificationList() {

        Type type = new TypeToken<HashMap<String, ArrayList<Notification>>>() {
        }.getType();
        Gson gson = new Gson();

        // An empty or missing preference makes Gson return null, and that is replaced by an empty
        // map. Callers therefore always get a map they can change.
        HashMap<String, ArrayList<Notification>> returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("UserNotificationList", ""), type);
        if (returnValue == null) {
            returnValue = new HashMap<String, ArrayList<Notification>>();
        }

        return returnValue;
    }

    public static void setUserNotificationList(HashMap<String, ArrayList<Notification>> value) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("UserNotificationList", jsonString);
    }

    public static List<Club> getClubList() {

        Type type = new TypeToken<List<Club>>() {
        }.getType();
        Gson gson = new Gson();

        List<Club> returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("ClubList", ""), type);
        if (returnValue == null) {
            returnValue = new ArrayList<Club>();
        }

        return returnValue;
    }

    public static void setClubList(List<Club> value) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("ClubList", jsonString);
    }

    public static List<Club> getPreferredClubList() {

        Type type = new TypeToken<List<Club>>() {
        }.getType();
        Gson gson = new Gson();

        List<Club> returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("PreferredClubList", ""), type);
        if (returnValue == null) {
            returnValue = new ArrayList<Club>();
        }

        return returnValue;
    }

    public static void setPreferredClubList(List<Club> value) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("PreferredClubList", jsonString);
    }

    public static Club getSelectedClub() {

        Gson gson = new Gson();

        // Unlike the list getters, this one has no fallback, so it returns null when no club has
        // been saved. Callers in this class check for that null.
        Club returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("SelectedClub", ""), Club.class);

        return returnValue;
    }

    public static void setSelectedClub(Club value) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("SelectedClub", jsonString);
    }

    public static Integer getLastSelectedClubIndex() {
        // The stored value is a string, so an index of -1 means no club has been chosen. A stored
        // text that is not a number would make parseInt throw.
        return Integer.parseInt(AppManager.getSharedPreferenceValue("LastSelectedClubIndex", "-1"));
    }

    public static void setLastSelectedClubIndex(Integer value) {

        AppManager.setSharedPreferenceValue("LastSelectedClubIndex", value.toString());
    }

    public static boolean getPDFDownloadPermissionStatus() {
        return AppManager.getSharedPreferenceValue("PDFDownloadPermissionStatus", false);
    }

    public static void setPDFDownloadPermissionStatus(boolean value) {
        AppManager.setSharedPreferenceValue("PDFDownloadPermissionStatus", value);
    }

    public static Integer getUserID() {
        // The default "0" is the "not logged in" value that the notification methods test for.
        return Integer.parseInt(AppManager.getSharedPreferenceValue("UserID", "0"));
    }

    public static void setUserID(Integer value) {
        AppManager.setSharedPreferenceValue("UserID", value.toString());
    }

    public static String getUserMemberNumber() { return AppManager.getSharedPreferenceValue("UserMemberNumber", ""); }

    public static void setUserMemberNumber(String value) {
        AppManager.setSharedPreferenceValue("UserMemberNumber", value);
    }

    public static String getUsername() { return AppManager.getSharedPreferenceValue("Username", ""); }

    public static void setUsername(String value) { AppManager.setSharedPreferenceValue("Username", value); }

    public static boolean getIsActivityTrackingEnabled() { return isActivityTrackingEnabled; }

    public static void setIsActivityTrackingEnabled(boolean value) {
        AppManager.isActivityTrackingEnabled = value;
    }

    public static String getCompanyCode() { return AppManager.getSharedPreferenceValue("CompanyCode", ""); }

    public static void setCompanyCode(String value) { AppManager.setSharedPreferenceValue("CompanyCode", value); }

    public static Integer getCompanyID() { return Integer.parseInt(AppManager.getSharedPreferenceValue("CompanyID", "0")); }

    public static void setCompanyID(Integer value) {
        AppManager.setSharedPreferenceValue("CompanyID", value.toString());
    }

    public static void setBackOfficeVersion(String value) {
        AppManager.setSharedPreferenceValue("BackOfficeVersion", value);
    }

    public static String getBackOfficeVersion() {
        return AppManager.getSharedPreferenceValue("BackOfficeVersion", "");
    }

    // get the encore rest api url from within this app's shared preferences
    public static String getEncoreRestApiURL() {
        return AppManager.getSharedPreferenceValue("EncoreRestApiURL", "");
    }

    // set the encore rest api url within this app's shared preferences
    public static void setEncoreRestApiURL(String value) {
        AppManager.setSharedPreferenceValue("EncoreRestApiURL", value);
    }

    // get the tenant key associated with the company that we are accessing
    public static String getEncoreTenantKey() {
        return AppManager.getSharedPreferenceValue("EncoreTenantKey", "");
    }

    // set the tenant key associated with the company that we are accessing
    public static void setEncoreTenantKey(String value) {
        AppManager.setSharedPreferenceValue("EncoreTenantKey", value);
    }

    public static String getProximityKitToken() {
        return AppManager.getSharedPreferenceValue("ProximityKitToken", "");
    }

    public static void setProximityKitToken(String value) {
        AppManager.setSharedPreferenceValue("ProximityKitToken", value);
    }

    public static String getProximityKitURL() {
        return AppManager.getSharedPreferenceValue("ProximityKitURL", "");
    }

    public static void setProximityKitURL(String value) {
        AppManager.setSharedPreferenceValue("ProximityKitURL", value);
    }

    //******************************************************************************************************
    //******************************************************************************************************
    //******************************************************************************************************
    // POS on Browser settings getters/setters
    //******************************************************************************************************
    //******************************************************************************************************
    //******************************************************************************************************

    public static UserLoginDetails_POS getUserLoginDetails_POS() { return GlobalGson.getGson().fromJson(AppManager.getSharedPreferenceValue("UserLoginDetails_POS", ""), UserLoginDetails_POS.class); }

    public static void setUserLoginDetails_POS(UserLoginDetails_POS value) {
        AppManager.setSharedPreferenceValue("UserLoginDetails_POS", GlobalGson.getGson().toJson(value));
    }

    public static String getAuthenticationToken_POS() { return AppManager.getSharedPreferenceValue("AuthenticationToken_POS", ""); }

    public static void setAuthenticationToken_POS(String value) {
        AppManager.setSharedPreferenceValue("AuthenticationToken_POS", value);
    }

    public static Workstation getSelectedWorkstation_POS() { return GlobalGson.getGson().fromJson(AppManager.getSharedPreferenceValue("SelectedWorkstation_POS", ""), Workstation.class); }

    public static void setSelectedWorkstation_POS(Workstation value) {
        AppManager.setSharedPreferenceValue("SelectedWorkstation_POS", GlobalGson.getGson().toJson(value));
    }

    public static SalesAreaConfiguration getSalesAreaConfiguration() { return GlobalGson.getGson().fromJson(AppManager.getSharedPreferenceValue("SalesAreaConfiguration", ""), SalesAreaConfiguration.class); }

    public static void setSalesAreaConfiguration(SalesAreaConfiguration value) {
        AppManager.setSharedPreferenceValue("SalesAreaConfiguration", GlobalGson.getGson().toJson(value));
    }

    public static List<Member> getMemberList_POS() {

        Type type = new TypeToken<List<Member>>() {
        }.getType();
        Gson gson = GlobalGson.getGson();

        List<Member> returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("MemberList_POS", ""), type);
        if (returnValue == null) {
            returnValue = new ArrayList<Member>();
        }

        return returnValue;
    }

    public static void setMemberList_POS(List<Member> value) {

        Gson gson = GlobalGson.getGson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("MemberList_POS", jsonString);
    }

    public static List<MenuCategory> getMenuCategoryList_POS() {

        Type type = new TypeToken<List<MenuCategory>>() {
        }.getType();
        Gson gson = GlobalGson.getGson();

        List<MenuCategory> returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("MenuCategoryList_POS", ""), type);
        if (returnValue == null) {
            returnValue = new ArrayList<MenuCategory>();
        }

        return returnValue;
    }

    public static void setMenuCategoryList_POS(List<MenuCategory> value) {

        Gson gson = GlobalGson.getGson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("MenuCategoryList_POS", jsonString);
    }

    public static List<ChitEntry> getChitEntryList_POS() {

        Type type = new TypeToken<List<ChitEntry>>() {
        }.getType();
        Gson gson = GlobalGson.getGson();

        List<ChitEntry> returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("ChitList_POS", ""), type);
        if (returnValue == null) {
            returnValue = new ArrayList<ChitEntry>();
        }

        return returnValue;
    }

    public static void setChitEntryList_POS(List<ChitEntry> value) {

        Gson gson = GlobalGson.getGson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("ChitList_POS", jsonString);
    }

    public static HashMap<String, List<ChitEntry>> getUserPartiallySentChitList() {

        Type type = new TypeToken<HashMap<String, List<ChitEntry>>>() {
        }.getType();
        Gson gson = new Gson();

        HashMap<String, List<ChitEntry>> returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("UserPartiallySentChitList", ""), type);
        if (returnValue == null) {
            returnValue = new HashMap<String, List<ChitEntry>>();
        }

        return returnValue;
    }

    public static void setUserPartiallySentChitList(HashMap<String, List<ChitEntry>> value) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("UserPartiallySentChitList", jsonString);
    }

    public static HashMap<String, List<ChitEntry>> getUserSavedChitList() {

        Type type = new TypeToken<HashMap<String, List<ChitEntry>>>() {
        }.getType();
        Gson gson = new Gson();

        HashMap<String, List<ChitEntry>> returnValue = gson.fromJson(AppManager.getSharedPreferenceValue("UserSavedChitList", ""), type);
        if (returnValue == null) {
            returnValue = new HashMap<String, List<ChitEntry>>();
        }

        return returnValue;
    }

    public static void setUserSavedChitList(HashMap<String, List<ChitEntry>> value) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(value);

        AppManager.setSharedPreferenceValue("UserSavedChitList", jsonString);
    }

    // returns whether the instrumentation arguments ask for QA screenshots to be generated
    public static boolean shouldGenerateQAScreenshots() {
        boolean qaScreenshots = false;
        try {
            Bundle arguments = InstrumentationRegistry.getArguments();
            // Only the presence of the key is checked, not its value.
            if (arguments != null && arguments.containsKey("generateQAScreenshots")) {
                qaScreenshots = true;
            }
        } catch (Exception e) {
            // InstrumentationRegistry throws java.lang.IllegalStateException if InstrumentationRegistry was not initialized
            // We don't care as we check later on if this value is equal to true.
        }

        return qaScreenshots;
    }

    public static String getAppDisplayName() {
        return _context.getResources().getString(R.string.app_name);
    }

    public static String getDomain() {
        String domain = _context.getResources().getString(R.string.Domain);

        // if the target is clubhouse online, grab the club's domain that we had previously saved
        if (AppManager.isClubHouseOnlineAppTarget()) {
            // The ClubHouse Online target uses the saved club's domain when there is one, and
            // falls back to the Domain resource otherwise.
            Club selectedClub = AppManager.getSelectedClub();
            if (selectedClub != null) {
                domain = selectedClub.getDomain();
            }
        }

        return domain;
    }

    public static String getStartPage() {

        // if the target is posonbrowser, grab/return the base url with terminal id properly concatenated
        if (AppManager.isPOSonBrowserAppTarget()) {
            return AppManager.getJCM_POSonBrowser_Url();
        }

        String value = _context.getResources().getString(R.string.StartPage);

        // if the target is clubhouse online, grab the club's domain
        if (AppManager.isClubHouseOnlineAppTarget()) {
            // grab and construct the modified web view url based on the club's unique domain
            value = AppManager.modifyWebViewURLWithSelectedClubDomain(value);
        }

        return value;
    }

    public static String getMobileLoginURL() {
        String value = _context.getResources().getString(R.string.MobileLoginURL);

        // grab and construct the modified web view url based on the club's unique domain, if any
        if (AppManager.isClubHouseOnlineAppTarget()) {
            value = AppManager.modifyWebViewURLWithSelectedClubDomain(value);
        }

        return value;
    }

    public static String getStaffAppAPI() {
        String value = _context.getResources().getString(R.string.StaffAppAPI);

        // grab and construct the modified web view url based on the club's unique domain, if any
        value = AppManager.modifyWebViewURLWithSelectedClubDomain(value);

        return value;
    }

    public static String getWebAPI() {
        String value = _context.getResources().getString(R.string.WebAPI);

        // grab and construct the modified web view url based on the club's unique domain, if any
        if (AppManager.isClubHouseOnlineAppTarget() || AppManager.isJonasAppTarget()) {
            value = AppManager.modifyWebViewURLWithSelectedClubDomain(value);
        }

        return value;
    }

    public static String getWebAPI_Secured() {
        String value = _context.getResources().getString(R.string.WebAPI);

        // switch the url over to https, if applicable
        value = AppManager.convertToSecureWebViewURL(value);

        // if the target is clubhouse online, grab the club's domain
        if (AppManager.isClubHouseOnlineAppTarget()) {
            // grab and construct the modified web view url based on the club's unique domain
            value = AppManager.modifyWebViewURLWithSelectedClubDomain(value);
        }

        return value;
    }

    public static String getWebService() {
        String value = _context.getResources().getString(R.string.WebService);

        // grab and construct the modified web view url based on the club's unique domain, if any
        if (AppManager.isClubHouseOnlineAppTarget()) {
            value = AppManager.modifyWebViewURLWithSelectedClubDomain(value);
        }

        return value;
    }

    public static Typeface getHeaderFont() throws Exception {

        // Each font is loaded from assets/fonts once and cached. A missing file makes
        // createFromAsset throw, and the exception goes to the caller.
        if (_headerFont == null) {
            String fontName = _context.getResources().getString(R.string.HeaderFontFilename);
            _headerFont = Typeface.createFromAsset(AppManager.getAppContext().getAssets(), "fonts/" + fontName);
        }

        return _headerFont;
    }

    public static Typeface getLeftMenuFont() throws Exception {

        if (_leftMenuFont == null) {
            String fontName = _context.getResources().getString(R.string.LeftMenuFontFilename);
            _leftMenuFont = Typeface.createFromAsset(AppManager.getAppContext().getAssets(), "fonts/" + fontName);
        }

        return _leftMenuFont;
    }

    public static Typeface getLeftMenuUserFont() throws Exception {

        if (_leftMenuUserFont == null) {
            String fontName = _context.getResources().getString(R.string.LeftMenuUserFontFilename);
            _leftMenuUserFont = Typeface.createFromAsset(AppManager.getAppContext().getAssets(), "fonts/" + fontName);
        }

        return _leftMenuUserFont;
    }

    public static Typeface get311Font() throws Exception {

        if (_311Font == null) {
            String fontName = _context.getResources().getString(R.string._311FontFilename);
            _311Font = Typeface.createFromAsset(AppManager.getAppContext().getAssets(), "fonts/" + fontName);
        }

        return _311Font;
    }

    // will parse the cookie string and get the value for the cookie with the matching name
    // e.g. A cookie consists of things like "Name=PersonA; Value=23", the cookie name is "Name" and the value is "PersonA"
    // @param cookieString is a complete cookie string that must be parsed to get its value via a specified cookie name
    // @param cookieName is the name of the cookie whose value we want to get
    // @return the value of the cookie
    public static String getCookieValue(final String cookieString, final String cookieName) {
        String cookieValue = "";
        String cookie, cookieNameToken, cookieValueToken;

        // validate arguments
        if (cookieString == null || cookieString.isEmpty() || cookieName == null || cookieName.isEmpty()) {
            return cookieValue;
        }

        // cookies are separated by a semicolon, must keep going through each chunk until we find our desired
        // cookie and its respective value
        StringTokenizer cookieTokenizer = new StringTokenizer(cookieString, ";");
        String[] tokens;

        // keep examining to see if the cookie and its value matches the name we've passed in
        while (cookieTokenizer.hasMoreElements()) {
            cookie = cookieTokenizer.nextToken();
            // Only the first '=' separates name and value: a value may be empty or hold '=' itself,
            // and an attribute such as HttpOnly has no value at all.
            tokens = cookie.split("\\=", 2);
            cookieNameToken = tokens[0].trim();
            cookieValueToken = (tokens.length > 1) ? tokens[1] : "";

            Log.d("AppManager", "cookieName:" + cookieNameToken + "|");

            // The name match is exact and case-sensitive, and only the first matching chunk is
            // returned. When nothing matches, the result is the empty string.
            if (cookieNameToken.equals(cookieName)) {
                cookieValue = cookieValueToken;
                break; // we found our cookie and its value return it
            }
        }

        return cookieValue;
    }

    public static void loadCookies() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, CookieManager.flush writes the web view cookies to storage. Older
            // versions sync through CookieSyncManager instead.
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void addPersistentCookieStoreCookie(String name, String value) {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setVersion(1);
        // The domain, path "/" and version here have to match the ones used by
        // deletePersistentCookieStoreCookie, so that a delete finds the cookie that was added.
        cookie.setDomain(AppManager.getDomain());
        cookie.setPath("/");

        getPersistentCookieStore().addCookie(cookie);
    }

    public static void clearPersistentCookieStore() {
        getPersistentCookieStore().clear();
    }

    public static void deletePersistentCookieStoreCookie(String name, String value) {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setVersion(1);
        cookie.setDomain(AppManager.getDomain());
        cookie.setPath("/");

        getPersistentCookieStore().deleteCookie(cookie);
    }

    public static PersistentCookieStore getPersistentCookieStore() {

        if (_cookieStore == null) {
            // The store is created once, from the application context, and shared after that.
            _cookieStore = new PersistentCookieStore(_context);
        }

        return _cookieStore;
    }

    public static boolean getDidFinishLoadingPageOnWebViewStatus() {
        return _didFinishLoadingPageOnWebView;
    }

    public static void setDidFinishLoadingPageOnWebViewStatus(boolean value) {
        _didFinishLoadingPageOnWebView = value;
    }

    public static boolean getDidTapOnWebViewStatus() {
        return _didTapOnWebView;
    }

    public static void setDidTapOnWebViewStatus(boolean value) {
        _didTapOnWebView = value;
    }

    public static boolean getDidRedirectToPageOnWebViewStatus() {
        return _didRedirectToPageOnWebView;
    }

    public static void setDidRedirectToPageOnWebViewStatus(boolean value) {
        _didRedirectToPageOnWebView = value;
    }

    // will convert the protocol from http to https, if applicable
    public static String convertToSecureWebViewURL(String url) {

        if (url.length() == 0) {
            return url;
        }

        if (url.startsWith("http://")) {
            url = url.replaceFirst("http://", "https://");
        }

        return url;
    }

    public static void evaluateWebViewForLinkTargetBlank(WebView webView) {

        // if the web view is null, we cannot evaluate it for links having target="_blank", just return
        if (webView == null) {
            return;
        }

        // The identifier constants are pasted straight into the script as single-quoted JavaScript
        // strings. They must never contain a quote or a backslash.
        String javascript = "" +
                "var allLinks = document.getElementsByTagName('a'); " +
                "if (allLinks) { " +
                "    var i; " +
                "    for (i=0; i<allLinks.length; i++) { " +
                "        var link = allLinks[i]; " +
                "        var target = link.getAttribute('target'); " +
                "        if ((link.href && link.href.trim().length > 0) && (target && target == '_blank') && ( ! link.href.endsWith('" + AppManager.IDENTIFIER_ATTACHMENT_PDF + "'))) { " +
                "            link.setAttribute('target','_self'); " +
                "            link.href = '" + AppManager.IDENTIFIER_TARGET_BLANK + "'+link.href; " +
                "        } " +
                "    }" +
                "}";

        // The page flags are only reset after the script has run. The returned value is ignored,
        // and the callback only marks loading as finished and clears the tap flag.
        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                AppManager.setDidFinishLoadingPageOnWebViewStatus(true);
                AppManager.setDidTapOnWebViewStatus(false);
            }
        });
    }

    public static String modifyWebViewURLWithSelectedClubDomain(String url) {
        String newURL = "";

        // grab the selected club's domain
        Club selectedClub = AppManager.getSelectedClub();
        // When no club has been saved, the url comes back unchanged. It is not rebuilt and gets no
        // trailing slash.
        if (selectedClub == null) {
            return url; // nothing to modify, just return what was passed
        }

        String domain = selectedClub.getDomain();

        // split the parts of the url using a forward slash
        // we should get something like [0]("http:"), [1]("") and
        // [2](the host) for a url of the form "http://host/Pages/Page.aspx"
        String[] urlParts = url.split("/");
        newURL += urlParts[0] + "//" + domain;

        // now, we can skip the first three parts since they hold the protocol and the host
        Integer partCount = urlParts.length;
        for (int index = 3; index < partCount; index ++) {
            newURL += "/" + urlParts[index];
        }

        if (!newURL.endsWith("/")) {
            newURL += "/";
        }

        return newURL;
    }

    public static boolean isValidWebViewURL(String url) {
        url = url.toLowerCase().trim();

        boolean status = !url.equals("http://") && !url.equals("https://") && (url.startsWith("http://") || url.startsWith("https://"));
        if (status) {
            try {
                new URL(url);
                status = true;
            } catch(MalformedURLException e) {
                status = false;
            }
        }

        return status;
    }

    public static boolean isWebViewURL_containsCalendarDownload(String url) {
        url = url.toLowerCase().trim();

        // this is a calendar file that we want to download
        boolean status = url.contains("calendarsync/calendarfiledownload.aspx");
        if (!status) {
            // The ical handler only counts for absolute http or https urls, while the calendar
            // download page matches anywhere in the url.
            status = (url.startsWith("http://") || url.startsWith("https://")) && url.contains("pageusercontrols/ical.ashx?");
        }

        return status;
    }

    public static boolean isWebViewURL_containsPDFAttachmentDownload(String url) {
        url = url.toLowerCase().trim();

        // this is a pdf attachment that we want to download, its url ends with the pdf identifier
        boolean status = url.endsWith(AppManager.IDENTIFIER_ATTACHMENT_PDF);

        return status;
    }

    public static boolean isWebViewURL_containsTargetBlank(String url) {
        url = url.toLowerCase().trim();

        // this is a url that we want to open externally, it starts with the target blank identifier
        boolean status = url.startsWith(AppManager.IDENTIFIER_TARGET_BLANK);

        return status;
    }

    public static boolean isWebViewURL_containsETSpaymentIntegrationDomain(String url) {
        url = url.toLowerCase().trim();

        // this is a url of the payment integration domain
        boolean status = url.contains(AppManager.IDENTIFIER_ETS_PAYMENT_INTEGRATION_DOMAIN);

        return status;
    }

    public static boolean isWebViewURL_externalDomain(String url) {
        url = url.toLowerCase().trim();

        // grab the club's domain name
        String domain = AppManager.getDomain();

        // This is a plain substring test. Any url that contains the domain text anywhere, even in
        // its path or query, counts as internal.
        boolean status = ! url.contains(domain);

        return status;
    }

    public static boolean isWebViewURL_internalDomain(String url) {
        url = url.toLowerCase().trim();

        // grab the club's domain name
        String domain = AppManager.getDomain();

        boolean status = url.contains(domain);

        return status;
    }

    public static boolean isWebViewURL_externalDomainAndSecure(String url) {
        url = url.toLowerCase().trim();

        // grab the club's domain name
        String domain = AppManager.getDomain();

        // Secure means the text "https:" appears anywhere in the lower-cased url, not only as its
        // scheme.
        boolean status = ! url.contains(domain) && url.contains("https:");

        return status;
    }

    public static boolean isWebViewURL_internalDomainAndSecure(String url) {
        url = url.toLowerCase().trim();

        // grab the club's domain name
        String domain = AppManager.getDomain();

        boolean status = url.contains(domain) && url.contains("https:");

        return status;
    }

    public static boolean isWebViewURL_subDomain(String url, ArrayList<String> subDomainList) {
        if (subDomainList == null) {
            return false;   // if the list is null for some reason, we don't have it avaialble
        }

        url = url.toLowerCase().trim();

        boolean status = false;

        // loop through the list until we find the sub domain that is being searched for
        Integer count = subDomainList.size();
        for (int index = 0; index < count; index++) {
            // The match is by substring after lower-casing both sides, and the first sub domain
            // found inside the url decides the result.
            String subDomainName = subDomainList.get(index).toLowerCase().trim();
            if (url.contains(subDomainName)) {
                status = true;
                break;
            }
        }

        return status;
    }

    public static String removeWebViewURLprefixes(String url) {
        url = url.toLowerCase();

        String[] parts = url.split("://");
        // The prefix is only removed when "://" occurs exactly once. Either way the result comes
        // back lower-cased.
        if (parts.length == 2) {
            url = parts[1]; // this will be the url with the http:// or https:// removed
        }

        return url;
    }

    // the app is considered to be logged in, if there is already an authentictionID key previously saved in shared preferences
    public static boolean getIsUserLoggedInStatus() {

        boolean status = false;
        String authenticationID = AppManager.getCHOAuthenticationID();
        if (authenticationID != null && !(authenticationID.isEmpty())) {
            status = true;
        }

        return status;
    }

    public static boolean getDidUserLoginStatusChanged() {
        return AppManager._didUserLoginStatusChanged;
    }

    public static void setDidUserLoginStatusChanged(boolean value) {
        AppManager._didUserLoginStatusChanged = value;
    }

    public static Integer getNotificationCount() {
        return AppManager._notificationCount;
    }

    public static void setRegisterNotificationOnServer(boolean value) {
        AppManager._registerNotif = value;
    }

    public static boolean shouldRegisterNotificationOnServer() {
        boolean status = true;      // start by assuming we should register
        String deviceID = AppManager.getDeviceID();
        String deviceToken = AppManager.getDeviceToken();

        // should end up with true if registering on the server is enabled
        status = status && _registerNotif;

        // should end up with true if the deviceID was retrieved
        status = status && (deviceID.length() != 0);

        // should end up with true if the deviceToken was retrieved
        status = status && (deviceToken.length() != 0);

        return status;
    }

    // re draw/update a specific list view row
    public static void updateListView(ListView lv, BaseAdapter adapter, int wantedPosition) {

        // first, figure out if the list view is visible
        int firstPosition = lv.getFirstVisiblePosition();
        int wantedChild = wantedPosition - firstPosition;
        boolean isVisible = true;
        // Rows above the first visible one are skipped. Only rows on screen are redrawn, by
        // passing their existing child view to the adapter.
        if (wantedChild < 0) {
            isVisible = false;
        }

        // no need to update the list view cell since it's not visible
        if (!isVisible) {
            return;
        }

        View wantedView = lv.getChildAt(wantedChild);
        adapter.getView(wantedPosition, wantedView, lv);
    }

    // 311 tickets
    public static Mapping311 getSelected311Mapping() {
        return _selected311Mapping;
    }

    public static void setSelected311Mapping(Mapping311 value) {
        _selected311Mapping = value;
    }

    public static boolean hasSelected311Description() {
        boolean status = false;
        if (_selected311Mapping != null) {

            // An empty description counts as no description.
            status = _selected311Mapping.getDescription().length() != 0;
        }

        return status;
    }

    public static boolean hasSelected311Photo() {
        boolean status = false;
        if (_selected311Mapping != null) {

            status = _selected311Mapping.getPhoto() != null;
        }

        return status;
    }

    // will generate and return a bitmap that represents what is encoded in the given text using the specified format of the specified size
    public static Bitmap generateCodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {

        // validations
        if (contents == null) {
            return null;
        }

        // ZXing is sometimes unable to find a good encoding for the data, so give it a character set hint when needed
        Map<EncodeHintType, Object> hints = null;
        // The character set hint is only added when some character is above 0xFF. Plain Latin-1
        // text is left to ZXing's default encoding.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // ZXing may return a matrix of a different size from the one asked for, so the bitmap
            // is built from the matrix's own width and height.
            result = writer.encode(contents, format, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        // Pixels are filled row by row at y * matrixWidth + x. For example, a 3-wide matrix puts (1, 2)
        // at index 7.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    public static boolean isPushNotificationAllowed()
    {
        return true;
    }
}
