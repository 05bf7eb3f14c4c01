/*
 * The member app's main screen: the club web site in a BrowserFragment, with a side menu whose
 * items (GetMobileMenuItems) open pages or the app's own screens (member card, notifications,
 * report a problem, settings, sign out). It registers itself as AppManager's main activity, so
 * LoginActivity can have it load the first page after the member signed in
 * (loadInitialWebViewURL) and NotificationsActivity can hand it tapped notifications
 * (handleNotification_*).
 *
 * By target:
 * - ClubHouse Online: a member who is not logged in is sent to LoginActivity first.
 * - POS-on-browser: the start page is the configured POS URL; while no valid URL is set up, the
 *   "setup has not been completed" panel is shown, and its button opens SettingsActivity. The
 *   side menu only has Settings, and nothing is asked of the member web services.
 * - any other member target loads its start page straight away.
 *
 * On the member targets it also sets up Google Analytics (opt-in prompt, tracking codes, "app
 * opened" and "menu tapped" events), fetches the club's sub-domain list used by the web view's
 * link rules, and starts CustomLocationManager once the member may use location.
 */
package com.galtelio.jonasapp.memberapp.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Adapters.SideMenuListAdapter;
import com.galtelio.jonasapp.memberapp.Fragments.BrowserFragment;
import com.galtelio.jonasapp.memberapp.Managers.CustomLocationManager;
import com.galtelio.jonasapp.memberapp.Model.Notification;
import com.galtelio.jonasapp.memberapp.Model.SideMenuItem;
import com.galtelio.jonasapp.memberapp.Utils.CustomTypefaceSpan;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkAction;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NetworkActionInterface {

    private static final String TAG = "MainActivity";

    // BrowserFragment reads the url to load from this argument
    private static final String ARGUMENT_WEB_VIEW_URL_TO_LOAD = "webViewURLToLoad";
    private static final String BROWSER_FRAGMENT_TAG = "BrowserFragment";

    // side menu items with one of these actions open the app's own screens
    private static final String SIDE_MENU_ACTION_MEMBER_CARD = "membercard";
    private static final String SIDE_MENU_ACTION_NOTIFICATIONS = "notifications";
    private static final String SIDE_MENU_ACTION_REPORT_PROBLEM = "reportproblem";
    private static final String SIDE_MENU_ACTION_SETTINGS = "settings";
    private static final String SIDE_MENU_ACTION_SIGN_OUT = "signout";

    // request codes of the NetworkAction calls that report through the requestCode overloads
    private static final int REQUEST_CODE_GOOGLE_ANALYTICS_TRACKING_CODES = 1;
    private static final int REQUEST_CODE_DOMAIN_LIST = 2;

    private static final int REQUEST_CODE_LOCATION_PERMISSION = 200;

    // the value sent with every analytics event
    private static final Integer GOOGLE_ANALYTICS_EVENT_VALUE = 0;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mLeftMenuListView;
    private SideMenuListAdapter mSideMenuListAdapter;
    private List<SideMenuItem> mSideMenuItems;

    private BrowserFragment mBrowserFragment;
    private ViewGroup mPageNotFoundContainer;

    // POS-on-browser: the POS url the web view was last given
    private String mLoadedPOSonBrowserURL;

    private boolean mShouldSendGoogleAnalyticsAppOpenEvent = false;
    private boolean mIsUpdatingLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LoginActivity and NotificationsActivity reach this screen through AppManager.
        AppManager.setMainActivityContext(this);

        AppManager.setAppStatusBarColor(this);
        setContentView(R.layout.activity_main);

        setupActionBar();
        setupSideMenu();
        setupBrowserFragment();

        if (AppManager.isPOSonBrowserAppTarget()) {

            // The web view loads the configured POS url (AppManager.getStartPage); onResume shows
            // the panel instead while that url is not valid.
            mLoadedPOSonBrowserURL = AppManager.getJCM_POSonBrowser_Url();
            mPageNotFoundContainer = findViewById(R.id.MainPageNotFoundContainer);
            setupViewForPageNotFoundError(mPageNotFoundContainer);

            mSideMenuItems.add(new SideMenuItem("settings.png", "Settings", "", SIDE_MENU_ACTION_SETTINGS, false));
            reloadSideMenu();
        }
        else {

            // only a new start of the screen counts as the app being opened
            mShouldSendGoogleAnalyticsAppOpenEvent = (savedInstanceState == null);
            setupGoogleAnalytics();

            fetchDomainListFromServer();
            fetchSideMenuItemsFromServer();

            if (AppManager.isClubHouseOnlineAppTarget() && !AppManager.getIsUserLoggedInStatus()) {
                showLoginScreen();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppManager.isPOSonBrowserAppTarget()) {
            // the settings may just have been changed
            updateViewForPOSonBrowserSettings();
            return;
        }

        // after a sign in or sign out the member's menu items are different
        if (AppManager.getDidUserLoginStatusChanged()) {
            AppManager.setDidUserLoginStatusChanged(false);
            fetchSideMenuItemsFromServer();
        }

        // location is only asked for once the member may use the app
        if (!mIsUpdatingLocation && (!AppManager.isClubHouseOnlineAppTarget() || AppManager.getIsUserLoggedInStatus())) {
            startUpdatingLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mIsUpdatingLocation) {
            CustomLocationManager.getInstance().stopUpdatingLocation();
            mIsUpdatingLocation = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the action bar's home button opens and closes the side menu
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // back goes to the previous page of the web site first
        WebView webView = findViewById(R.id.WebViewerInContentLayout);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the answer to the location settings prompt CustomLocationManager showed
        if (requestCode == CustomLocationManager.REQUEST_CHECK_SETTINGS) {
            CustomLocationManager.getInstance().handleUserResponseFromLocationServicesPrompt(resultCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // the member is asked only once
            AppManager.setHasUserRespondedForActivityTrackingPermission_Location(true);

            if (isLocationPermissionGranted()) {
                startUpdatingLocation();
            }
        }
    }

    // the panel's "Configure Settings" button
    @Override
    public void didTapActionButton() {
        showSettingsScreen();
    }

    //**********************************************************************************************
    // Called by other screens
    //**********************************************************************************************

    /**
     * Called by LoginActivity once the member has signed in (Authenticate kept the login): loads
     * the start page; the member's menu items are fetched again on resume.
     */
    public void loadInitialWebViewURL() {

        AppManager.setDidUserLoginStatusChanged(true);

        loadWebViewURL(AppManager.getStartPage());
    }

    /**
     * A "resetpassword" notification: the member's password was changed, so after the message the
     * member is signed out and signs in again.
     */
    public void handleNotification_PasswordReset(Notification notification, final Activity activity) {

        new AlertDialog.Builder(activity)
                .setTitle(notification.getTitle())
                .setMessage(notification.getText())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != MainActivity.this) {
                            activity.finish();
                        }
                        signOutUser();
                    }
                })
                .show();
    }

    /**
     * An "alert" notification: its message is shown on the screen it was tapped on.
     */
    public void handleNotification_ContentOnly(Notification notification, Activity activity) {

        new AlertDialog.Builder(activity)
                .setTitle(notification.getTitle())
                .setMessage(notification.getText())
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A "url" notification: the screen it was tapped on closes and its page opens here.
     */
    public void handleNotification_ContentWithURL(Notification notification, Activity activity) {

        if (activity != this) {
            activity.finish();
        }

        loadWebViewURL(notification.getUrl());
    }

    //**********************************************************************************************
    // Views
    //**********************************************************************************************

    private void setupActionBar() {

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            SpannableStringBuilder actionBarTitle = new SpannableStringBuilder(actionBar.getTitle());
            actionBarTitle.setSpan(new CustomTypefaceSpan("", AppManager.getHeaderFont()), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            actionBar.setTitle(actionBarTitle);
        } catch (Exception e) {}
    }

    private void setupSideMenu() {

        mDrawerLayout = findViewById(R.id.MainDrawerLayout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.main_side_menu_open, R.string.main_side_menu_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mSideMenuItems = new ArrayList<SideMenuItem>();
        mLeftMenuListView = findViewById(R.id.LeftMenuList);
        mSideMenuListAdapter = new SideMenuListAdapter(this, R.layout.main_side_menu_item, mSideMenuItems);
        mLeftMenuListView.setAdapter(mSideMenuListAdapter);
        mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SideMenuItem sideMenuItem = (SideMenuItem) parent.getItemAtPosition(position);
                if (sideMenuItem != null) {
                    handleSideMenuItemTapped(sideMenuItem);
                }
            }
        });
    }

    private void reloadSideMenu() {
        mSideMenuListAdapter.notifyDataSetChanged();
    }

    private void setupBrowserFragment() {

        FragmentManager fragmentManager = getFragmentManager();

        // after a configuration change the fragment manager brings the fragment back itself
        mBrowserFragment = (BrowserFragment) fragmentManager.findFragmentByTag(BROWSER_FRAGMENT_TAG);
        if (mBrowserFragment == null) {

            Bundle arguments = new Bundle();
            arguments.putString(ARGUMENT_WEB_VIEW_URL_TO_LOAD, AppManager.getStartPage());

            mBrowserFragment = new BrowserFragment();
            mBrowserFragment.setArguments(arguments);

            fragmentManager.beginTransaction()
                    .replace(R.id.MainContentFrame, mBrowserFragment, BROWSER_FRAGMENT_TAG)
                    .commit();
        }
    }

    private void loadWebViewURL(String url) {

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        // Before its view exists the fragment has no web view; it then loads the start page
        // itself when the view is created.
        if (mBrowserFragment != null && mBrowserFragment.getView() != null) {
            mBrowserFragment.loadURL(url);
        }
    }

    // POS-on-browser: the panel while no valid POS url is set up, otherwise the POS page
    private void updateViewForPOSonBrowserSettings() {

        String posURL = AppManager.getJCM_POSonBrowser_Url();

        if (!AppManager.isValidWebViewURL(posURL)) {
            mPageNotFoundContainer.setVisibility(View.VISIBLE);
            displayViewForPageNotFoundError();
            return;
        }

        removeDisplayedViewForPageNotFoundError();
        mPageNotFoundContainer.setVisibility(View.GONE);

        if (!posURL.equals(mLoadedPOSonBrowserURL)) {
            mLoadedPOSonBrowserURL = posURL;
            loadWebViewURL(AppManager.getStartPage());
        }
    }

    //**********************************************************************************************
    // Side menu
    //**********************************************************************************************

    private void handleSideMenuItemTapped(SideMenuItem sideMenuItem) {

        sendGoogleAnalyticsEvent(AppManager.GA_EVENT_CATEGORY_MOBILE_APP_NAVIGATION_TOUCHES,
                AppManager.GA_EVENT_ACTION_MOBILE_APP_NAVIGATION_TOUCHES + sideMenuItem.getText(),
                sideMenuItem.getAction().isEmpty() ? sideMenuItem.getUrl() : sideMenuItem.getAction());

        mDrawerLayout.closeDrawer(GravityCompat.START);

        String action = sideMenuItem.getAction().trim().toLowerCase();
        switch (action) {
            case SIDE_MENU_ACTION_MEMBER_CARD:
                startActivity(new Intent(this, MemberCardActivity.class));
                return;
            case SIDE_MENU_ACTION_NOTIFICATIONS:
                startActivity(new Intent(this, NotificationsActivity.class));
                return;
            case SIDE_MENU_ACTION_REPORT_PROBLEM:
                startActivity(new Intent(this, ChooseLocationActivity.class));
                return;
            case SIDE_MENU_ACTION_SETTINGS:
                showSettingsScreen();
                return;
            case SIDE_MENU_ACTION_SIGN_OUT:
                signOutUser();
                return;
            default:
                break;
        }

        String url = sideMenuItem.getUrl().trim();
        if (url.isEmpty()) {
            return;
        }

        // the page shown is the selected item
        for (SideMenuItem item : mSideMenuItems) {
            item.setIsSelected(item == sideMenuItem);
        }
        reloadSideMenu();

        loadWebViewURL(url);
    }

    private void showSettingsScreen() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void showLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    //**********************************************************************************************
    // Login
    //**********************************************************************************************

    private void signOutUser() {

        AppManager.setCHOAuthenticationID("");
        AppManager.setDidUserLoginStatusChanged(true);

        // the login cookie goes from the web view and from the web API client
        CookieManager.getInstance().removeAllCookies(null);
        AppManager.loadCookies();
        AppManager.clearPersistentCookieStore();

        if (AppManager.isClubHouseOnlineAppTarget()) {
            showLoginScreen();
        }
        else {
            loadWebViewURL(AppManager.getStartPage());
        }
    }

    //**********************************************************************************************
    // Google Analytics
    //**********************************************************************************************

    private void setupGoogleAnalytics() {

        AppManager.initGoogleAnalytics();

        if (AppManager.getHasUserRespondedForGoogleAnalyticsPermission()) {
            AppManager.setUserOptOutForGoogleAnalytics(!AppManager.getIsAppAllowedForGoogleAnalytics());
        }
        else {
            // nothing is sent until the member has allowed it
            AppManager.setUserOptOutForGoogleAnalytics(true);
            showGoogleAnalyticsPermissionPrompt();
        }

        fetchGoogleAnalyticsTrackingCodes();
    }

    private void showGoogleAnalyticsPermissionPrompt() {

        new AlertDialog.Builder(this)
                .setTitle("\"" + AppManager.getAppDisplayName() + "\" Would Like to Collect Usage Data")
                .setMessage("Anonymous usage data, such as the pages you view, help improve the app. You can allow or decline this.")
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setGoogleAnalyticsPermission(true);
                    }
                })
                .setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setGoogleAnalyticsPermission(false);
                    }
                })
                .show();
    }

    private void setGoogleAnalyticsPermission(boolean isAllowed) {

        AppManager.setHasUserRespondedForGoogleAnalyticsPermission(true);
        AppManager.setIsAppAllowedForGoogleAnalytics(isAllowed);
        AppManager.setUserOptOutForGoogleAnalytics(!isAllowed);

        sendGoogleAnalyticsAppOpenEvent();
    }

    private void fetchGoogleAnalyticsTrackingCodes() {

        if (AppManager.GOOGLE_ANALYTICS_USE_TEST_TRACKING_CODES == 1) {
            AppManager.setGoogleAnalyticsCode_CHO(AppManager.GOOGLE_ANALYTICS_TEST_CODE_CHO);
            AppManager.setGoogleAnalyticsCode_Club(AppManager.GOOGLE_ANALYTICS_TEST_CODE_CLUB);
            sendGoogleAnalyticsAppOpenEvent();
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        NetworkAction networkAction = new NetworkAction.GetGoogleAnalyticsTrackingCodes(params, REQUEST_CODE_GOOGLE_ANALYTICS_TRACKING_CODES);
        networkAction.startRequest(this);
    }

    private void storeGoogleAnalyticsTrackingCodes(String responseString) {

        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String trackingCode_CHO = jsonObject.optString("googleAnalyticsCodeCHO");
            String trackingCode_Club = jsonObject.optString("googleAnalyticsCodeClub");
            // an empty code leaves the one stored before
            if (!trackingCode_CHO.isEmpty()) {
                AppManager.setGoogleAnalyticsCode_CHO(trackingCode_CHO);
            }
            if (!trackingCode_Club.isEmpty()) {
                AppManager.setGoogleAnalyticsCode_Club(trackingCode_Club);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // once per start, as soon as the tracking codes are known and the member allowed tracking
    private void sendGoogleAnalyticsAppOpenEvent() {

        if (!mShouldSendGoogleAnalyticsAppOpenEvent || AppManager.getUserOptOutForGoogleAnalytics() || AppManager.getGoogleAnalyticsCode_CHO().isEmpty()) {
            return;
        }

        mShouldSendGoogleAnalyticsAppOpenEvent = false;
        sendGoogleAnalyticsEvent(AppManager.GA_EVENT_CATEGORY_MOBILE_APP_OPENS, AppManager.GA_EVENT_ACTION_MOBILE_APP_OPENS, AppManager.getAppDisplayName());
    }

    private void sendGoogleAnalyticsEvent(String category, String action, String label) {

        if (AppManager.getUserOptOutForGoogleAnalytics()) {
            return;
        }

        AppManager.sendGoogleAnalyticsEventTracking(AppManager.getDomain(), category, action, label, GOOGLE_ANALYTICS_EVENT_VALUE);
    }

    //**********************************************************************************************
    // Server calls
    //**********************************************************************************************

    private void fetchSideMenuItemsFromServer() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ASPXFORMSAUTH", AppManager.getCHOAuthenticationID());
        NetworkAction networkAction = new NetworkAction.GetMobileMenuItems(params);
        networkAction.startRequest(this);
    }

    private void fetchDomainListFromServer() {

        Map<String, Object> params = new HashMap<String, Object>();
        NetworkAction networkAction = new NetworkAction.GetDomainList(params, REQUEST_CODE_DOMAIN_LIST);
        networkAction.startRequest(this);
    }

    private void updateSideMenuItems(String responseString) {

        List<SideMenuItem> sideMenuItems = null;
        try {
            Type type = new TypeToken<List<SideMenuItem>>() {
            }.getType();
            sideMenuItems = new Gson().fromJson(responseString, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        // a reply that is not a list of items leaves the menu as it is
        if (sideMenuItems == null) {
            return;
        }

        mSideMenuItems.clear();
        mSideMenuItems.addAll(sideMenuItems);
        reloadSideMenu();
    }

    private void startUpdatingLocation() {

        if (isLocationPermissionGranted()) {
            CustomLocationManager customLocationManager = CustomLocationManager.getInstance();
            // the location settings prompt is shown on this screen
            customLocationManager.setActivity(this);
            customLocationManager.startUpdatingLocation();
            mIsUpdatingLocation = true;
        }
        else if (!AppManager.getHasUserRespondedForActivityTrackingPermission_Location()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    private boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    //**********************************************************************************************
    // NetworkActionInterface
    //**********************************************************************************************

    @Override
    public void networkActionSuccess(String responseString, String identifier) {
        Log.d(TAG, "networkActionSuccess onSuccess identifier:" + identifier + "|");
        switch (identifier) {
            case "GetMobileMenuItems":
                updateSideMenuItems(responseString);
                break;
            default:
                break;
        }
    }

    @Override
    public void networkActionSuccess(String responseString, String identifier, int requestCode) {
        Log.d(TAG, "networkActionSuccess onSuccess identifier:" + identifier + "|requestCode:" + requestCode + "|");
        switch (requestCode) {
            case REQUEST_CODE_GOOGLE_ANALYTICS_TRACKING_CODES:
                storeGoogleAnalyticsTrackingCodes(responseString);
                sendGoogleAnalyticsAppOpenEvent();
                break;
            case REQUEST_CODE_DOMAIN_LIST:
                try {
                    AppManager.setAppSubDomainList(new JSONArray(responseString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void networkActionSuccess(String responseString) {
    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error) {
        Log.d(TAG, "networkActionFailure onFailure identifier:" + identifier + "|");
        if (error != null) {
            Log.d(TAG, "networkActionFailure onFailure throwable.getLocalizedMessage():" + error.getLocalizedMessage() + "|");
        }
    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error, int requestCode) {
        Log.d(TAG, "networkActionFailure onFailure identifier:" + identifier + "|requestCode:" + requestCode + "|");
        // tracking codes stored on an earlier start are still used
        if (requestCode == REQUEST_CODE_GOOGLE_ANALYTICS_TRACKING_CODES) {
            sendGoogleAnalyticsAppOpenEvent();
        }
    }

    @Override
    public void networkActionFailure(String responseString, Throwable error) {
    }
}
