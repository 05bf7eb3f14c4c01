/*
 * Sends each backend call through a NetworkAction subclass. Its startRequest builds a
 * TextHttpResponseHandler and issues a GET or POST through HTTPRequest with the shared persistent
 * cookie store. It then reports the outcome to a NetworkActionInterface, tagged with a function
 * name and, for a few actions, an echoed request code. Parameters and headers are fixed in the
 * constructor before startRequest runs. Some actions run an offline check that shows an alert
 * instead of sending. StaffApp also validates the backend version in each reply against a stored,
 * sorted list of supported back office versions, refreshing that list on a mismatch.
 */
package com.galtelio.jonasapp.shared.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.galtelio.jonasapp.shared.Model.Club;
import com.galtelio.jonasapp.shared.Utils.HTTPRequest;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.dialogs.AlertDialogActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAction {
    /**
     * A reply made of just two double-quote characters (a JSON-encoded empty string);
     * isEmptyResponseString treats it the same as a null or zero-length reply.
     */
    public static final String RESPONSE_STRING_POS_EMPTY = "\"\"";
    /**
     * StaffApp passes this as the failure response when POSConnectivityManager already reports
     * offline, without sending any request.
     */
    public static final String RESPONSE_STRING_POS_OFFLINE = "Offline";
    public static final String RESPONSE_STRING_READ_TIMED_OUT = "read timed out";
    /**
     * Defaults to 0 when the constructor takes no request code; GetGoogleAnalyticsTrackingCodes
     * and GetDomainList echo it through the four- and three-argument callbacks.
     */
    int _requestCode;
    /**
     * Results of checkForBackendVersion. This one has no initializer, so Java gives it 0, which
     * keeps the three values 0, 1 and 2 distinct.
     */
    private static int BACK_OFFICE_LESSER;
    private static int BACK_OFFICE_WITH_IN_ARRAY = 1;
    private static int BACK_OFFICE_GREATER = 2;

    /**
     * Request parameters handed to HTTPRequest unchanged; null unless a constructor sets them.
     */
    Map<String, Object> _params = null;
    /**
     * Extra HTTP headers; only GetAllBeacons and CheckInEncoreActivityTracking pass them on, and
     * the other actions ignore this field.
     */
    Map<String, String> _httpHeaders = null;

    public NetworkAction() {

    }

    /**
     * Stores both maps by reference, so later changes by the caller to these maps are seen when
     * startRequest runs.
     */
    public NetworkAction(Map<String, Object> params, Map<String, String> httpHeaders) {
        this._params = params;
        this._httpHeaders = httpHeaders;
    }

    /**
     * Built lazily and cached on this instance, so repeated offline checks on the same action
     * reuse one builder, each show() creating a new dialog.
     */
    AlertDialog.Builder _alertError;

    /**
     * Handle the case were there is no internet access.
     * @return True if there is internet connection and the calling method should continue and perform the server call.
     */
    private boolean handleNoInternetConnection(Context context, final String function, final NetworkActionInterface networkActionInterface) {

        // For this app target the connectivity check is skipped entirely and the caller always
        // proceeds with the request.
        if(AppManager.isJonasAppTarget()) return true;

        boolean connectedToInternet = AppManager.isConnectedToInternet(context);

        // Offline: the caller must stop, and the failure callback fires later from the dialog
        // rather than from this method.
        if(connectedToInternet == false) {

            if(_alertError == null) {

                // The interface object is cast to Context, so any caller whose callback reaches
                // this branch must be a Context such as an Activity, or a ClassCastException is
                // thrown.
                _alertError = new AlertDialog.Builder((Context)networkActionInterface)
                        .setTitle("Connection error")
                        .setMessage("Your device appears to be offline.\nPlease check your internet connection and try again.")
                        .setCancelable(true)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Failure is reported when the dialog is dismissed with the
                                // button, and below when it is cancelled through back or an
                                // outside tap.
                                networkActionInterface.networkActionFailure(null, function, null);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Failure carries a null response and null throwable, which
                                // distinguishes this offline case from an HTTP failure for the
                                // same function.
                                networkActionInterface.networkActionFailure(null, function, null);
                            }
                        });

            }
            _alertError.show();
        }

        // False means an alert is showing and the request must not be sent.
        return connectedToInternet;
    }

    /**
     * No-op in the base class; only subclasses send anything, so instances made with the plain
     * constructors do nothing here.
     */
    public void startRequest(NetworkActionInterface nai) {

    }


    /**
     * Posts the parameters to the "token" endpoint and reports under "GetAuthenticationToken",
     * with no offline check.
     */
    public static class GetAuthenticationToken extends NetworkAction {
        public GetAuthenticationToken(Map<String, Object> params) {

            this._params = params;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "GetAuthenticationToken", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "GetAuthenticationToken");
                }
            };

            HTTPRequest.post(AppManager.getAppContext(), "token", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }

    /**
     * Fetches the "devices" endpoint by GET, optionally with extra headers, reporting under
     * "GetAllBeacons".
     */
    public static class GetAllBeacons extends NetworkAction {

        public GetAllBeacons(Map<String, Object> params) {

            this._params = params;
        }

        public GetAllBeacons(Map<String, Object> params, Map<String, String> httpHeaders) {

            this._params = params;
            this._httpHeaders = httpHeaders;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "GetAllBeacons", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "GetAllBeacons");
                }
            };

            // If the single-argument constructor was used, _httpHeaders is null here.
            HTTPRequest.get(AppManager.getAppContext(), "devices", _params, _httpHeaders, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }

    /**
     * Posts to "checkin" with optional headers and reports under "CheckInEncoreActivityTracking".
     */
    public static class CheckInEncoreActivityTracking extends NetworkAction {

        public CheckInEncoreActivityTracking(Map<String, Object> params) {

            this._params = params;
        }

        public CheckInEncoreActivityTracking(Map<String, Object> params, Map<String, String> httpHeaders) {

            this._params = params;
            this._httpHeaders = httpHeaders;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "CheckInEncoreActivityTracking", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "CheckInEncoreActivityTracking");
                }
            };

            HTTPRequest.post(AppManager.getAppContext(), "checkin", _params, true, _httpHeaders, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }

    /**
     * Posts the parameters to the endpoint of the same name and passes the raw reply through
     * unchanged.
     */
    public static class UnRegisterPushNotification extends NetworkAction {

        public UnRegisterPushNotification(Map<String, Object> params) {

            this._params = params;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "UnRegisterPushNotification", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                        networkActionInterface.networkActionSuccess(response, "UnRegisterPushNotification");
                }
            };

            HTTPRequest.post(AppManager.getAppContext(), "UnRegisterPushNotification", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }

    /**
     * Posts the parameters to the endpoint of the same name and passes the raw reply through
     * unchanged.
     */
    public static class RegisterPushNotification extends NetworkAction {

        public RegisterPushNotification(Map<String, Object> params) {

            this._params = params;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "RegisterPushNotification", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "RegisterPushNotification");
                }
            };

            HTTPRequest.post(AppManager.getAppContext(), "RegisterPushNotification", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }

    /**
     * Posts the parameters to the endpoint of the same name and passes the raw reply through
     * unchanged.
     */
    public static class GetMobileMenuItems extends NetworkAction {

        public GetMobileMenuItems(Map<String, Object> params) {

            this._params = params;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "GetMobileMenuItems", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "GetMobileMenuItems");
                }
            };

            HTTPRequest.post(AppManager.getAppContext(), "GetMobileMenuItems", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }

    /**
     * Calls the same "GetCompanySetting" endpoint as GetCompanySettings and reports under that
     * same function name, but through the request-code overloads, so callers tell the two apart
     * only by which overload fires and by the code.
     */
    public static class GetGoogleAnalyticsTrackingCodes extends NetworkAction {

        public GetGoogleAnalyticsTrackingCodes(Map<String, Object> params) {

            this._params = params;
        }

        public GetGoogleAnalyticsTrackingCodes(Map<String, Object> params, int requestCode) {

            this._params = params;
            this._requestCode = requestCode;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    // _requestCode is read when the callback runs, not captured when the request
                    // starts.
                    networkActionInterface.networkActionFailure(response, "GetCompanySetting", throwable, _requestCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "GetCompanySetting", _requestCode);
                }
            };

            HTTPRequest.get(AppManager.getAppContext(), "GetCompanySetting", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }

    /**
     * GETs "GetDomainList" and reports through the request-code overloads, echoing _requestCode (0
     * if unset).
     */
    public static class GetDomainList extends NetworkAction {

        public GetDomainList(Map<String, Object> params) {

            this._params = params;
        }

        public GetDomainList(Map<String, Object> params, int requestCode) {

            this._params = params;
            this._requestCode = requestCode;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "GetDomainList", throwable, _requestCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "GetDomainList", _requestCode);
                }
            };

            HTTPRequest.get(AppManager.getAppContext(), "GetDomainList", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }


    /**
     * GETs "GetCompanySetting" and reports through the two- and three-argument overloads without a
     * request code.
     */
    public static class GetCompanySettings extends NetworkAction {

        public GetCompanySettings(Map<String, Object> params) {

            this._params = params;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "GetCompanySetting", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "GetCompanySetting");
                }
            };

            HTTPRequest.get(AppManager.getAppContext(), "GetCompanySetting", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }


    /**
     * Posts to "GetClubs" with no extra headers, after the offline check described below.
     */
    public static class GetClubs extends NetworkAction {

        public GetClubs(Map<String, Object> params) {

            this._params = params;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            // Returns without calling the callback when offline. The callback then fires when the
            // alert is closed, with its Dismiss button or by cancelling it.
            if(!super.handleNoInternetConnection(AppManager.getAppContext(), "GetClubs", networkActionInterface)) return;

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "GetClubs", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    networkActionInterface.networkActionSuccess(response, "GetClubs");
                }
            };

            HTTPRequest.post(AppManager.getAppContext(), "GetClubs", _params, true, null, AppManager.getPersistentCookieStore(), textHttpResponseHandler);
        }
    }

    /**
     * GETs the supported back office version list; StaffApp uses it with an anonymous callback
     * that is not a Context, which works only because this action skips the offline check.
     */
    public static class GetBackofficeVersions extends NetworkAction {

        public GetBackofficeVersions(Map<String, Object> params) {

            this._params = params;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "GetBackofficeVersions", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    networkActionInterface.networkActionSuccess(response, "GetBackofficeVersions");
                }
            };

            HTTPRequest.get(AppManager.getAppContext(), "GetBackofficeVersions", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);
        }
    }

    public static class Get311MappingList extends NetworkAction {

        public Get311MappingList(Map<String, Object> params) {
            this._params = params;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            // Same offline gate as GetClubs; when it returns false, the dialog's buttons or cancel
            // deliver the failure.
            if (!super.handleNoInternetConnection(AppManager.getAppContext(), "Get311MappingList", networkActionInterface))
                return;

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "Get311MappingList", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    networkActionInterface.networkActionSuccess(response, "Get311MappingList");
                }
            };

            // Sent by GET, unlike GetClubs and Authenticate, which POST.
            HTTPRequest.get(AppManager.getAppContext(), "Get311MappingList", _params, AppManager.getPersistentCookieStore(), textHttpResponseHandler);

        }
    }

    /**
     * Login to the API using the specified credentials.
     */
    public static class Authenticate extends NetworkAction {

        public Authenticate(Map<String, Object> params) {

            this._params = params;

        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            // Offline handling happens before any handler is built, so no network call or cookie
            // work occurs when the alert is shown.
            if(!super.handleNoInternetConnection(AppManager.getAppContext(), "Authenticate", networkActionInterface)) return;

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    networkActionInterface.networkActionFailure(response, "Authenticate", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) { //Set-Cookie :ASPXFORMSAUTH

                    // Every Set-Cookie header is scanned, since the auth cookie may be in any of
                    // them.
                    for(Header header : headers) {
                        if(header.getName().equals("Set-Cookie")) {
                            // One header can carry several cookie elements; each is checked by
                            // name.
                            for(int controlIndex = 0, controlLength = header.getElements().length; controlIndex < controlLength; controlIndex++) {
                                HeaderElement element = header.getElements()[controlIndex];

                                if(element.getName().equals(".ASPXFORMSAUTH")) {

                                    String aspxformsauth = element.getValue();
                                    // Stored before the WebView cookies are written so AppManager
                                    // holds the same auth value that goes into the cookie jar.
                                    AppManager.setCHOAuthenticationID(aspxformsauth);

                                    String domain = AppManager.getDomain();
                                    String token = AppManager.getDeviceToken();
                                    String deviceID = AppManager.getDeviceID();
                                    Integer isNotificationOn = AppManager.isPushNotificationAllowed() ? 1 : 0;
                                    // The auth value and the device details are copied into the
                                    // WebView cookie store for the current domain, so web content
                                    // loaded for that domain sends them along. The last three
                                    // values are wrapped in double quotes.
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    cookieManager.setCookie(domain, ".ASPXFORMSAUTH=" + aspxformsauth);
                                    cookieManager.setCookie(domain, "PushNotificationDeviceToken=\"" + token + "\"");
                                    cookieManager.setCookie(domain, "DeviceID=\"" + deviceID + "\"");
                                    cookieManager.setCookie(domain, "AllowPushNotification=\"" + isNotificationOn.toString() + "\"");

                                    // Reloads cookies after the four writes so AppManager sees all
                                    // of them.
                                    AppManager.loadCookies();
                                    // Leaves only the element loop; later Set-Cookie headers are
                                    // still scanned, so a second matching cookie would overwrite
                                    // the first.
                                    break;
                                }
                            }
                        }
                    }
                    // the member the reply names: the member card and the member's notifications
                    try {
                        // If the body is not a JSON object, the user fields stay as they were, the
                        // notification list is not loaded, and success is still reported below.
                        JSONObject member = new JSONObject(response);
                        // optInt gives 0 and optString gives an empty string when a key is
                        // missing, so a partial reply stores those defaults rather than failing.
                        AppManager.setUserID(member.optInt("userID"));
                        AppManager.setUserMemberNumber(member.optString("memberNumber"));
                        AppManager.setUsername(member.optString("username"));
                        AppManager.getSharedInstance().loadNotificationList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success is reported whether or not the auth cookie or user fields were
                    // found.
                    networkActionInterface.networkActionSuccess(response, "Authenticate");
                }
            };

            HTTPRequest.post(AppManager.getAppContext(), "Authenticate", _params, true, null, AppManager.getPersistentCookieStore(), textHttpResponseHandler);
        }
    }

    /**
     * Make a request to our API and check the returned backend version against
     * the supported back office versions before reporting success.
     */
    public static class StaffApp extends NetworkAction {

        /**
         * The endpoint name, used both as the POST path and as the function name in callbacks.
         */
        private String _function;

        public StaffApp(Map<String, Object> params, String function) {
            this._params = params;
            this._function = function;
        }

        @Override
        public void startRequest(final NetworkActionInterface networkActionInterface) {

            final String function = _function;

            // When POS connectivity is already marked offline, failure is reported at once with
            // the offline string and a null throwable, and nothing is sent.
            if(POSConnectivityManager.getSharedInstance().isOffline()) {
                networkActionInterface.networkActionFailure(RESPONSE_STRING_POS_OFFLINE, function, null);
                return;
            }

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                    // Check if the offline status has changed
                    boolean isCHOorBackOfficeDown = POSManager.getSharedInstance().isCHOorBackOfficeDown(response, throwable);
                    // Every HTTP failure re-evaluates whether the CHO or back office is down and
                    // updates the shared connectivity flag before the caller hears of the failure.
                    POSConnectivityManager.getSharedInstance().setIsCHOorBackOfficeDown(isCHOorBackOfficeDown);

                    networkActionInterface.networkActionFailure(response, function, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, final String response) {
                    // Chooses a Context that can start the alert activity: a fragment's activity,
                    // the activity itself, or the application context as a last resort.
                    final Context mContext = networkActionInterface instanceof Fragment ? ((Fragment) networkActionInterface).getActivity() : (networkActionInterface instanceof Activity ?((Activity)networkActionInterface) : AppManager.getAppContext());
                    // First check against the version list already stored; if no list is stored
                    // this yields BACK_OFFICE_GREATER, which triggers a refresh below.
                    int version = checkForBackendVersion(response);
                    // On a mismatch the stored list may be stale, so a fresh list is fetched
                    // before deciding; matching or empty replies skip this round trip.
                    if (version == BACK_OFFICE_GREATER || version == BACK_OFFICE_LESSER) {
                        try{
                            Map<String, Object> params = new HashMap<>();
                            params.put("AppVersion", AppManager.getAppVersion(mContext));
                            // Throws if no club is selected; the catch below then falls back to
                            // the stored list.
                            params.put("BackofficeType", AppManager.getSelectedClub().getClubManagementSystem());
                            new GetBackofficeVersions(params).startRequest(new NetworkActionInterface() {
                                @Override
                                public void networkActionSuccess(String versionsResponse, String versionsFunction) {
                                    boolean isEmpty = true;
                                    // A non-empty JSON array replaces the stored list and the
                                    // reply is checked again against it. An empty array, a
                                    // non-array or an empty reply leaves isEmpty true and falls
                                    // back to the stored list.
                                    if (!isEmptyResponseString(versionsResponse)){
                                        try {
                                            JSONArray array = new JSONArray(versionsResponse);
                                            if (array.length() > 0){
                                                isEmpty = false;
                                                AppManager.setBackOfficeVersion(versionsResponse);
                                                checkApiValidation(mContext, networkActionInterface, response, function);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (isEmpty) checkApiValidationForExistingBackendVersions(mContext, networkActionInterface, response, function);
                                }

                                // A failed fetch does not fail the original request; validation
                                // proceeds with whatever list is stored.
                                @Override
                                public void networkActionFailure(String versionsResponse, String versionsFunction, Throwable throwable) {
                                    //network failure are discarded
                                    checkApiValidationForExistingBackendVersions(mContext, networkActionInterface, response, function);
                                }

                                // GetBackofficeVersions calls only the two- and three-argument
                                // overloads, so these remain empty.
                                @Override
                                public void networkActionFailure(String versionsResponse, String versionsFunction, Throwable throwable, int requestCode) {

                                }

                                @Override
                                public void networkActionFailure(String versionsResponse, Throwable throwable) {

                                }

                                @Override
                                public void networkActionSuccess(String versionsResponse) {

                                }

                                @Override
                                public void networkActionSuccess(String versionsResponse, String versionsFunction, int requestCode) {

                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while setting up the refresh still produces exactly
                            // one callback for the original request through this fallback.
                            checkApiValidationForExistingBackendVersions(mContext, networkActionInterface, response, function);
                        }
                    }
                    else if (version == BACK_OFFICE_WITH_IN_ARRAY) {
                        networkActionInterface.networkActionSuccess(response, function);
                    }
                }
            };

            HTTPRequest.post(AppManager.getAppContext(), function, _params, false, null, AppManager.getPersistentCookieStore(), textHttpResponseHandler);
        }

        /**
         * With no stored list the reply is accepted as successful, so a missing list never blocks
         * a request; otherwise the full check runs and may show an alert.
         */
        private void checkApiValidationForExistingBackendVersions(Context mContext, NetworkActionInterface networkActionInterface, String response, String function) {
            double[] versions = getBackendVersion();
            if (versions ==  null){
                networkActionInterface.networkActionSuccess(response, function);
            }else checkApiValidation(mContext, networkActionInterface, response, function);
        }

        private void checkApiValidation(Context mContext, NetworkActionInterface networkActionInterface, String response, String function) {
            // Recomputed here because the stored list may have just been replaced.
            int version = checkForBackendVersion(response);

            // A reply version above the stored range is treated as this app being too old for the
            // backend.
            if(version == BACK_OFFICE_GREATER){
                // If greater then show alert for app updating
                Intent alertIntent = new Intent(mContext, AlertDialogActivity.class);
                alertIntent.putExtra("title", "App Update");
                alertIntent.putExtra("msg", "The version of the " + AppManager.getAppDisplayName() + " you are currently running is no longer supported, please tap \"Update\" to update the app.");
                alertIntent.putExtra("btnText", "Update");
                // NEW_TASK is required because mContext may be the application context rather than
                // an Activity.
                alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(alertIntent);
                // Failure is reported with an empty response and null throwable after the alert is
                // launched, so callers should not show a second error for this case.
                networkActionInterface.networkActionFailure("", function, null);
            }
            else if (version == BACK_OFFICE_LESSER){
                // The name shown depends only on whether the club uses the management system
                // checked in getBackOfficeName; every other value gets the second name.
                String officeName = getBackOfficeName(AppManager.getSelectedClub().getClubManagementSystem());
                // If less then show alert for back office updating
                Intent alertIntent = new Intent(mContext, AlertDialogActivity.class);
                alertIntent.putExtra("title", "Back Office System Update");
                alertIntent.putExtra("msg", "This version of the app requires an upgrade to " + officeName + ". Please update " + officeName  + " before trying again.");
                alertIntent.putExtra("btnText", "OK");
                alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(alertIntent);
                networkActionInterface.networkActionFailure("", function, null);
            }else {
                // Else do the process as everything ok
                networkActionInterface.networkActionSuccess(response, function);
            }
        }

        /**
         * Returns one of the three BACK_OFFICE codes. An empty reply, a reply without a numeric
         * "version", or a non-object reply all count as within range. With no stored list, the
         * result is greater.
         */
        public int checkForBackendVersion(String response) {
            if(isEmptyResponseString(response)) {
                return BACK_OFFICE_WITH_IN_ARRAY;
            }
            try {
                JSONObject jobj = new JSONObject(response);
                double ver = jobj.getDouble("version");
                double[] versions = getBackendVersion();
                if (versions ==  null){
                    return BACK_OFFICE_GREATER;
                }

                // The array from getBackendVersion is sorted, which binarySearch requires; an
                // exact match means supported.
                if (Arrays.binarySearch(versions,ver) >= 0) {
                    return BACK_OFFICE_WITH_IN_ARRAY;
                }
                // With no exact match, the first element decides: since no element equals ver, the
                // loop always returns at index 0. For the list [1.0, 2.0, 3.0], 2.5 is above 1.0
                // and gives GREATER, 0.5 gives LESSER, and 2.0 matched above.
                for (double item : versions){
                    if (ver > item) return BACK_OFFICE_GREATER;
                    else if (ver < item) return BACK_OFFICE_LESSER;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only when parsing failed, so unreadable replies are never blocked.
            return BACK_OFFICE_WITH_IN_ARRAY;
        }

        /**
         * Parses the stored JSON array of numbers with Gson and sorts it ascending. An empty
         * stored string or an empty array both give null, which callers treat as having no list.
         */
        public double[] getBackendVersion(){
            String string = AppManager.getBackOfficeVersion();
            if (!isEmptyResponseString(string)) {
                Gson gson = new Gson();
                double[] array =  gson.fromJson(string, double[].class);
                if (array.length == 0) return null;
                // Sorts the array Gson just created, not the stored string, so each call re-parses
                // and re-sorts.
                Arrays.sort(array);
                Log.d("asd", "getBackendVersion: " + string);
                return array;
            }
            return null;
        }

        private boolean isEmptyResponseString(String response) {
            // A null, zero-length or quoted-empty reply all count as empty.
            return TextUtils.isEmpty(response) || response.equals(RESPONSE_STRING_POS_EMPTY);
        }

        private String getBackOfficeName(int id){
            if (id == Club.CLUB_MGMT_SYSTEM_ENCORE)  return "Fabrikam Suite";
            return "Contoso Office";
        }
    }


}
