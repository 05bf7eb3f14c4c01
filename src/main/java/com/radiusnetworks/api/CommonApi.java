/*
 * Adds the HTTP request headers that Radius API calls expect to an HttpURLConnection, split into
 * required, analytic and debug sets that a caller applies as needed. Each public method builds a
 * fresh DeviceMonitor and reads its process-wide static values, so the app id and app version are
 * defaults until DeviceMonitor.setAppContext has run. The required and analytic sets append
 * headers with addRequestProperty, while the debug set replaces them with setRequestProperty.
 */
package com.radiusnetworks.api;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import androidx.annotation.NonNull;

import com.radiusnetworks.device.DeviceMonitor;

import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Defines the Radius Networks shared api headers
 */
public final class CommonApi {
    private static final String ACCEPT_HEADER = "Accept";
    private static final String APPLICATION_JSON = "application/json";
    private static final String APP_ID_HEADER = "RN-AppID";
    private static final String APP_VERSION_HEADER = "RN-AppVersion";
    private static final String AUTH_HEADER = "Authorization";
    private static final String BLUETOOTH_AUTH_HEADER = "RN-BluetoothAuthorizationStatus";
    /**
     * The Bluetooth authorization header always carries this fixed text; no state is read for it.
     */
    private static final String BLUETOOTH_AUTH_STATUS = "true";
    private static final String BLUETOOTH_ENABLED_HEADER = "RN-BluetoothEnabled";
    private static final String DEVICE_MODEL_HEADER = "RN-DeviceModel";
    private static final String DEVICE_PLATFORM_HEADER = "RN-DevicePlatform";
    private static final String DEVICE_VERSION_HEADER = "RN-DeviceVersion";
    private static final String FRAMEWORK_VERSION_HEADER = "RN-FrameworkVersion";
    private static final String SYS_LOCALE_HEADER = "RN-SysLocale";
    private static final String SYS_TIMEZONE_HEADER = "RN-SysTimeZone";
    private static final String SYS_TIME_HEADER = "RN-SysTime";
    /**
     * Filled by String.format, so a token of abc gives the header value "Token token=abc".
     */
    private static final String TOKEN_AUTH = "Token token=%s";

    /**
     * Adds standard request analytic headers used to describe the device's state.
     * @param conn An {@link HttpURLConnection} instance for an API request
     */
    public static void setAnalyticHeaders(@NonNull final HttpURLConnection conn){
        // The NonNull annotation is not checked at runtime, so a null connection is rejected here
        // with an explicit message.
        if(conn == null) throw new NullPointerException("conn cannot be null");

        final DeviceMonitor device = new DeviceMonitor();

        // addRequestProperty appends rather than replaces, so calling this twice on one connection
        // sends each header with repeated values.
        conn.addRequestProperty(DEVICE_PLATFORM_HEADER, device.getPlatform());
        // Boolean.toString turns the adapter state into the literal text "true" or "false".
        conn.addRequestProperty(BLUETOOTH_ENABLED_HEADER, Boolean.toString(isBluetoothEnabled()));
        conn.addRequestProperty(BLUETOOTH_AUTH_HEADER, BLUETOOTH_AUTH_STATUS);
        conn.addRequestProperty(APP_VERSION_HEADER, device.getAppVersion());
    }

    /**
     * Adds request debug headers to provide additional logging information.
     * @param conn An {@link HttpURLConnection} instance for an API request
     */
    public static void setDebugHeaders(@NonNull final HttpURLConnection conn){
        if (conn == null) throw new NullPointerException("conn cannot be null");

        final DeviceMonitor device = new DeviceMonitor();

        // setRequestProperty replaces any earlier value; the time is the device clock in epoch
        // milliseconds as decimal text.
        conn.setRequestProperty(SYS_TIME_HEADER, Long.toString(System.currentTimeMillis()));
        conn.setRequestProperty(SYS_TIMEZONE_HEADER, TimeZone.getDefault().getID());
        // Locale.toString gives the language and country joined by an underscore, such as en_US.
        conn.setRequestProperty(SYS_LOCALE_HEADER, Locale.getDefault().toString());

        // The model is the brand plus the manufacturer, with the manufacturer left out when the
        // model name already starts with it.
        conn.setRequestProperty(DEVICE_MODEL_HEADER, device.getModel());
        // The build text is the release version, then "+", the display build, "-" and the
        // incremental version.
        conn.setRequestProperty(DEVICE_VERSION_HEADER, device.getBuild());
    }

    /**
     * Adds required headers used by with most Radius server based API requests.
     * @param conn An {@link HttpURLConnection} instance for an API request
     * @param token API authentication token
     */
    public static void setRequiredHeaders(
            @NonNull final HttpURLConnection conn, final String token){

        if (conn == null) throw new NullPointerException("conn cannot be null");

        final DeviceMonitor device = new DeviceMonitor();

        // A null or empty token leaves the Authorization header out entirely rather than sending
        // an empty token.
        if(token != null && token.length() > 0){
            conn.addRequestProperty(AUTH_HEADER, String.format(TOKEN_AUTH, token));
        }

        conn.addRequestProperty(ACCEPT_HEADER, APPLICATION_JSON);
        // This is a random UUID for the process unless setAppContext has loaded or stored a
        // persisted one.
        conn.addRequestProperty(APP_ID_HEADER, device.getAppId());
        conn.addRequestProperty(FRAMEWORK_VERSION_HEADER, device.getFrameworkVersion());
    }

    private static boolean isBluetoothEnabled(){
        // Devices older than this API level report false without touching BluetoothAdapter.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) return false;

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, which is also reported as
        // false.
        return (adapter != null && adapter.isEnabled());
    }
}
