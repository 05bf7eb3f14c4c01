/*
 * Checks NetworkAction calls made outside the screens, each against the test server, by starting
 * the action and waiting for its listener to report. It covers the values the main screen stores
 * after start, push registration and unregistration, and an Encore token that then authorizes the
 * beacon list and a check-in. It also covers how the cookie store decides what GetMobileMenuItems
 * returns. A second test checks AppManager.getCookieValue on a cookie string with empty values and
 * bare attributes.
 */
package com.galtelio.jonasapp.memberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkAction;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** M11 the other public calls: domain list and tracking codes (kept by the main screen), push (un)registration, the Encore token, devices and check-in, and the web API client's cookie helpers. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    @Test
    public void eachCallReachesTheServerAndItsReplyIsHandled() throws Exception {
        MemberFlow.toMain();
        // Waits 1000 ms so the calls the main screen makes after start have replied before their
        // stored results are read.
        Screens.waitFor(1000);
        assertTrue(AppManager.getAppSubDomainList().contains("members.example.test"));
        assertEquals("UA-000000-1", AppManager.getGoogleAnalyticsCode_CHO());
        assertEquals("UA-000000-2", AppManager.getGoogleAnalyticsCode_Club());

        // Registration and unregistration share one parameter map, so both name the same token and
        // device id.
        Map<String, Object> device = params("DeviceToken", "token-1", "DeviceID", AppManager.getDeviceID());
        assertEquals(1, new JSONObject(call(new NetworkAction.RegisterPushNotification(device))).getInt("registered"));
        assertEquals(0, new JSONObject(call(new NetworkAction.UnRegisterPushNotification(device))).getInt("registered"));

        // The Encore base URL and tenant key are set before the token request, which is made with
        // AppManager's credential constants.
        AppManager.setEncoreRestApiURL("https://localhost:18443/rest");
        AppManager.setEncoreTenantKey("demo");
        String token = new JSONObject(call(new NetworkAction.GetAuthenticationToken(params("grant_type", AppManager.BEACON_API_CREDENTIAL_GRANT_TYPE,
                "username", AppManager.BEACON_API_CREDENTIAL_USERNAME, "password", AppManager.BEACON_API_CREDENTIAL_PASSWORD)))).getString("access_token");
        // The token goes into an Authorization header that is passed with each Encore call that
        // follows.
        Map<String, String> bearer = new HashMap<>();
        bearer.put("Authorization", "Bearer " + token);
        assertEquals("Front Door", new JSONArray(call(new NetworkAction.GetAllBeacons(params(), bearer))).getJSONObject(0).getString("name"));
        assertEquals(1, new JSONObject(call(new NetworkAction.CheckInEncoreActivityTracking(params("deviceId", "1"), bearer))).getInt("checkinId"));

        // the web API client sends what its cookie store holds: members' menu items only with the login cookie
        call(new NetworkAction.Authenticate(params("key", "YOUR_API_KEY", "user", "member1", "password", "secret1")));
        assertTrue(call(new NetworkAction.GetMobileMenuItems(params())).contains("Member Card"));
        // With the store emptied, the same call no longer yields the member item.
        AppManager.clearPersistentCookieStore();
        assertTrue(!call(new NetworkAction.GetMobileMenuItems(params())).contains("Member Card"));
        // Adding back only the auth cookie, with the value AppManager reports as the CHO
        // authentication ID, is enough to restore the member item.
        AppManager.addPersistentCookieStoreCookie(".ASPXFORMSAUTH", AppManager.getCHOAuthenticationID());
        assertTrue(call(new NetworkAction.GetMobileMenuItems(params())).contains("Member Card"));
        // Deleting that cookie by name and value removes the member item again.
        AppManager.deletePersistentCookieStoreCookie(".ASPXFORMSAUTH", AppManager.getCHOAuthenticationID());
        assertTrue(!call(new NetworkAction.GetMobileMenuItems(params())).contains("Member Card"));
    }

    @Test
    public void cookieValueIsReadFromACookieStringWithEmptyValuesAndBareAttributes() {
        // "theme=" has an empty value, "HttpOnly" has no "=" at all, and the auth value itself
        // ends in "=" signs.
        String cookies = "theme=; .ASPXFORMSAUTH=AB12==; HttpOnly; path=/";
        // The whole "AB12==" comes back, so only the first "=" of a pair separates name from
        // value.
        assertEquals("AB12==", AppManager.getCookieValue(cookies, ".ASPXFORMSAUTH"));
        assertEquals("/", AppManager.getCookieValue(cookies, "path"));
        // An empty value comes back as "", not null.
        assertEquals("", AppManager.getCookieValue(cookies, "theme"));
    }

    /**
     * Takes alternating keys and values; an odd count makes pairs[i + 1] run past the end and
     * throw ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> params(String... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /** Starts the call and returns the reply it reports as a success. */
    private static String call(NetworkAction action) {
        // A one-element array lets the anonymous listener store the reply in a local variable it
        // could not reassign.
        String[] reply = new String[1];
        action.startRequest(new NetworkActionInterface() {
            public void networkActionSuccess(String response, String function) { reply[0] = response; }
            public void networkActionSuccess(String response, String function, int requestCode) { reply[0] = response; }
            public void networkActionSuccess(String response) { reply[0] = response; }
            // Failures are prefixed with "failed: ", so a failed call reaches the asserts as text
            // that does not match.
            public void networkActionFailure(String response, String function, Throwable throwable) { reply[0] = "failed: " + response; }
            public void networkActionFailure(String response, String function, Throwable throwable, int requestCode) { reply[0] = "failed: " + response; }
            public void networkActionFailure(String response, Throwable throwable) { reply[0] = "failed: " + response; }
        });
        // Polls up to 100 times at 50 ms, about 5 seconds; if no listener method has run by then,
        // null is returned.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Screens.waitFor(50);
        }
        return reply[0];
    }
}
