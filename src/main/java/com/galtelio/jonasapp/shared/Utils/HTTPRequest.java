/*
 * Sends asynchronous HTTP GET and POST calls through AsyncHttpClient, choosing the target URL and
 * timeout from the API name. Each call creates a fresh client, attaches the optional cookie store
 * and headers, sets the timeout through setTimeout and installs a TLS socket factory built from
 * getSslContext. It then resolves the URL with getAbsoluteUrl and hands the request and response
 * handler to the library. The shorter overloads forward null headers and, for post, urlEncoded
 * false.
 */
package com.galtelio.jonasapp.shared.Utils;

import android.content.Context;

import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class HTTPRequest {
	/**
	 * Timeouts in milliseconds for AsyncHttpClient.setTimeout; the 45-second value is used only
	 * for the data-loading calls listed in setTimeout.
	 */
	private static int TIMEOUT_DEFAULT = 30 * 1000;					//30 seconds
    private static int STAFF_APP_TIMEOUT_DEFAULT = 30 * 1000;		//30 seconds
    private static int STAFF_APP_TIMEOUT_GET_DATA = 45 * 1000;		//45 seconds


    public static void get(Context context, String apiName, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
		get(context, apiName, params, null, null, responseHandler);
	}

	public static void get(Context context, String apiName, Map<String, Object> params, PersistentCookieStore cookieStore, AsyncHttpResponseHandler responseHandler) {
		get(context, apiName, params, null, cookieStore, responseHandler);
	}
	
	/**
	 * apiName must be non-null because getAbsoluteUrl and setTimeout call equals on it. A null
	 * header or parameter map is simply skipped.
	 */
	public static void get(Context context, String apiName, Map<String, Object> params, Map<String, String> headers, PersistentCookieStore cookieStore, AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);
        setTimeout(client, apiName);
        client.setSSLSocketFactory(new SSLSocketFactory(getSslContext(), SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER));
        
        if (headers != null) {
        	Iterator it = headers.entrySet().iterator();
        	while (it.hasNext()) {
        		Map.Entry pair = (Map.Entry)it.next();
        		client.addHeader((String) pair.getKey(), (String) pair.getValue());
        	}
        }

        //set params
		RequestParams requestParams = new RequestParams();
		if (params != null) {
			Iterator paramsIt = params.entrySet().iterator();
			while (paramsIt.hasNext()) {
				Map.Entry pair = (Map.Entry)paramsIt.next();
				requestParams.put((String) pair.getKey(), pair.getValue());
			}
		}

		client.get(getAbsoluteUrl(context, apiName), requestParams, responseHandler);
	}
	
	
	public static void post(Context context, String apiName, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
		post(context, apiName, params, false, null, null, responseHandler);
	}
	
	public static void post(Context context, String apiName, Map<String, Object> params, PersistentCookieStore cookieStore, AsyncHttpResponseHandler responseHandler) {
		post(context, apiName, params, false, null, cookieStore, responseHandler);
	}
	
	
	/**
	 * Unlike get, params must be non-null here, since both branches iterate it directly.
	 * urlEncoded chooses between putting the parameters in the URL with no body and sending them
	 * as request parameters.
	 */
	public static void post(Context context, String apiName, Map<String, Object> params, boolean urlEncoded, Map<String, String> headers, PersistentCookieStore cookieStore, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);
        setTimeout(client, apiName);
        client.setSSLSocketFactory(new SSLSocketFactory(getSslContext(), SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER));

        if (headers != null) {
        	Iterator it = headers.entrySet().iterator();
        	while (it.hasNext()) {
        		Map.Entry pair = (Map.Entry)it.next();
        		client.addHeader((String) pair.getKey(), (String) pair.getValue());
        	}
        }
        
        if (urlEncoded) {
        	String url = getAbsoluteUrl(context, apiName);

        	// The question mark is added even when no parameter survives, so the URL can end in a
        	// bare question mark.
        	url = url + "?";
        	String param = "";
        	
	        for (Map.Entry<String, Object> paramPair : params.entrySet()) {	        	
				String key = paramPair.getKey();	        	
	        	Object value = paramPair.getValue();
	        	// Only String values are sent, so numbers, booleans and nulls are dropped from the
	        	// query, and keys are not encoded. Example: a value "a b" under key name yields
	        	// name=a+b, because URLEncoder turns a space into a plus sign.
	        	if (value != null && value instanceof String) {
	                String valueStr = value.toString();
	                try {
						value = URLEncoder.encode(valueStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		        	if (param.length() == 0) {
		        		param = param + key + "=" + value;
		        	} else {
		        		param = param + "&" + key + "=" + value;
		        	}
		        }
	        }
	        url = url + param;
			
			// With null params the POST has no body, and every parameter travels in the URL.
			client.post(url, null, responseHandler);
		} else {
			String url = getAbsoluteUrl(context, apiName);

			RequestParams requestParams = new RequestParams();
			for (Map.Entry<String, Object> paramPair : params.entrySet()) {
				requestParams.put(paramPair.getKey(), paramPair.getValue());
			}
			
			client.post(url, requestParams, responseHandler);
		}
	}
	
	
	/**
	 * Builds a TLS context seeded with a fresh SecureRandom. Exceptions are printed rather than
	 * thrown, so callers see no checked exception.
	 */
	public static SSLContext getSslContext() {
		SSLContext sslcontext = null;
		try {
			sslcontext = SSLContext.getInstance("TLS");

		} catch (NoSuchAlgorithmException e) {			
			e.printStackTrace();
		}
		
		try {
			// null trust managers: use the platform's default certificate validation
			sslcontext.init(null, null, new SecureRandom());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		
		return sslcontext;
	}
	
	
	private static String getAbsoluteUrl(Context context, String apiName) {
        // Matching is exact and case-sensitive. These staff calls return the staff API address as
        // it stands, without apiName appended, unlike every other branch.
        if (apiName.equals("AuthenticateUser") ||
                apiName.equals("GetMembersByWorkstation") ||
                apiName.equals("GetMenus") ||
                apiName.equals("GetChits") ||
                apiName.equals("GetSalesAreaConfiguration") ||
                apiName.equals("CreateNewChit") ||
                apiName.equals("GetWorkstations")) {
            return AppManager.getStaffAppAPI();
        } else if (apiName.equals("GetBackofficeVersions")) {
			// Example: GetBackofficeVersions resolves to the web API base followed by
			// Staff/GetBackofficeVersions.
			return AppManager.getWebAPI() + "Staff/" + apiName;
        } else if (apiName.equals("Get311MappingList") ||
                apiName.equals("GetDomainList") ||
				apiName.equals("GetCompanySetting")) {
			return AppManager.getWebAPI() + apiName;
		} else if (apiName.equals("token")) {
			return AppManager.getEncoreBaseAPI() + apiName;
		} else if (apiName.equals("checkin")) {
			return AppManager.getEncoreActivityTrackingAPI() + apiName;
		} else if (apiName.equals("devices")) {
			return AppManager.getEncoreSysAdminAPI() + apiName;
		} else if (apiName.equals("GetClubs") ||
				apiName.equals("Authenticate")) {
			return AppManager.getWebAPI_Secured() + apiName;
		}

		// Any name not listed above, including a misspelled one, falls through to the web service
		// base with apiName appended.
		return AppManager.getWebService() + apiName;
	}

    private static void setTimeout(AsyncHttpClient client, String apiName) {
        // Under this target the four data-loading calls get 45000 ms and all other names 30000 ms.
        // Otherwise every call gets 30000 ms.
        if (AppManager.isJonasAppTarget()) {
            if (apiName.equals("GetMembersByWorkstation") ||
                    apiName.equals("GetMenus") ||
                    apiName.equals("GetChits") ||
                    apiName.equals("GetSalesAreaConfiguration")) {
                client.setTimeout(STAFF_APP_TIMEOUT_GET_DATA);
            } else {
                client.setTimeout(STAFF_APP_TIMEOUT_DEFAULT);
            }
        } else {
            client.setTimeout(TIMEOUT_DEFAULT);
        }
    }
}
